/*
 * Shows a fixed list of other apps, each with an icon, title and description, and opens an app's
 * page when its row is tapped. onCreate fills the apps list once, and ItemAdapter reads that list
 * by position to draw each row. The finishOnPause flag links the click handler to onPause. Leaving
 * the screen normally finishes the activity with result code 1234. A row tap clears the flag
 * first, so the activity stays open while the app page is shown.
 */
package kk.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midatec.filelocker.R;

import app.util.AppUtilsKt;
import common.ui.BaseActivity;
import common.util.AppNavigation;

import java.util.ArrayList;

public class OurAppsActivity extends BaseActivity {
    /**
     * Backing data for the adapter. It is filled only in onCreate, before the adapter is attached,
     * and never changes after that.
     */
    private ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private TextView versionText;
    private ListView listView;
    private ItemAdapter adapter;


    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.our_apps_activity);

        // The toolbar must be set as the support action bar before getSupportActionBar() can
        // return it for setup.
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle(getString(R.string.about));

        versionText = findViewById(R.id.adfree_version);
        listView = findViewById(R.id.other_notify_listview);
        listView.setOnItemClickListener(new ItemClickListener());

        // The result of this check is not used; the label is always shown
        AppUtilsKt.readData(this).equals("Success");
        if(true) {
            versionText.setVisibility(View.VISIBLE);
        } else {
            versionText.setVisibility(View.GONE);
        }

        // Add all the apps here
        apps.add(new AppItem("Files Cleaner","Is your mobile phone is running out of space?, Files cleaner allows you to create free space in internal memory as well as SD card in just few minutes and removes unnecessary junk files and unused files and unusable folders.","com.midatec.filecleaner",  R.drawable.files_cleaner_icon));
        // List order is display order, and the row position indexes straight into this list.
        apps.add(new AppItem("Move files to sdcard","Move files to SD Card is fast solution to move your files from internal memory to SD card with one click.","com.midatec.move_sdcard",  R.drawable.move_to_sdcard_icon));
        apps.add(new AppItem("Duplicate file finder","Find duplicate images, videos, musics, etc,. Download this and you will find it's needful.","com.midatec.duplicate_finder",  R.drawable.duplicate_finder_icon));
        apps.add(new AppItem("Photo/Image Resizer","The easy-to-use Photo/Image Resizer is a perfect choice for quickly reduce your picture size or resolution.","com.midatec.imageresizer",  R.drawable.photo_resizer_icon));
        apps.add(new AppItem("Document manager","List your all document files in a single place, organize ms word, power point, excel, pdf, zip, rar and text files.","com.midatec.docmanager",  R.drawable.document_manager_icon));

        // Initialize the adapter
        adapter = new ItemAdapter();
        // Set last so that getCount sees all five entries on the first layout pass.
        listView.setAdapter(adapter);
    }

    /**
     * Every item returns true and is treated as handled. Only the home button does anything, which
     * is to close the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    /**
     * Plain holder for one row. packageName is the only field used on click, and the other fields
     * are only displayed.
     */
    class AppItem {
        String title;
        String description;
        String packageName;
        int iconResId;

        public AppItem(String title, String description, String packageName, int iconResId) {
            this.title = title;
            this.description = description;
            this.packageName = packageName;
            this.iconResId = iconResId;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ItemAdapter() {
            // Taken from the activity's context once and reused to inflate every row.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows. A new view is inflated only when convertView is null. Its child views are
         * looked up once and cached in a ViewHolder stored as the tag, and reused rows read that
         * holder back.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.our_apps_activity_items, null);
                holder.icon = vi.findViewById(R.id.imageview1);
                holder.title = vi.findViewById(R.id.title_txt);
                holder.description = vi.findViewById(R.id.description_txt);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Bound on every call, fresh or recycled, so a reused row never shows the data of its
            // previous position.
            AppItem item = apps.get(position);

            holder.icon.setImageResource(item.iconResId);
            holder.title.setText(item.title);
            holder.description.setText(item.description);
            return vi;
        }

        private class ViewHolder {
            ImageView icon;
            TextView title;
            TextView description;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cleared before navigating so that the onPause caused by opening the app page does
            // not finish this activity.
            finishOnPause = false;
            AppItem item = (AppItem) adapter.getItem(position);
            AppNavigation.openAppPage(OurAppsActivity.this, item.packageName);
        }
    }

    protected void onPause() {
        super.onPause();
        // A pause that did not come from a row tap ends the screen with result 1234 and an empty
        // Intent.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        // Reset so that the next pause finishes again unless another tap clears it.
        finishOnPause = true;
    }

    protected void onStart() {
        super.onStart();
        // Set again on every start, including a return from an opened app page, so that a normal
        // exit afterwards still finishes with the result.
        finishOnPause = true;
    }
}
