/*
 * Lists the saved files in the intruder folder on external storage, newest first, each with its
 * modification time, and lets the user open one full screen or delete it. onCreate sets up the
 * screen, shows a one-time count of new captures, builds the date format and then calls
 * refreshAdapter. The adapter reads the activity's items list directly. loadIntruderFiles rebuilds
 * that list, and refreshAdapter then rebinds the rows. The fullImageShown flag links a thumbnail
 * click, which swaps the list for fullImageView, with back handling, which swaps it back.
 */
package kk.settings_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.RequestCreator;
import com.midatec.filelocker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import common.ui.BaseActivity;
import common.util.AdManager;
import kk.gallerylock.MyApplication;

public class IntruderViewActivity extends BaseActivity
{
	/**
	 * Rebuilt from disk by loadIntruderFiles. The adapter indexes it by position, so any change
	 * must be followed by refreshAdapter.
	 */
	private ArrayList<IntruderItem> items = new ArrayList<IntruderItem>();

	private IntruderAdapter adapter;
	private SimpleDateFormat dateFormat;

    private ListView listView;

    /**
     * True while fullImageView covers the list. onBackPressed checks it to decide whether back
     * closes the image or the screen.
     */
    public boolean fullImageShown = false;
    
    private ImageView fullImageView;

    private LinearLayout hintsContainer;
    private TextView newIntruderCountText;


	/**
	 * The list is cleared first, so a missing folder, an empty folder or a null listFiles result
	 * (an unreadable path or one that is not a directory) all leave an empty list.
	 */
	private void loadIntruderFiles() {
		items.clear();
		File f = new File(Environment.getExternalStorageDirectory().toString()+"//.fileLockEncryptedFiles/intruder");
		
		Logger.i("f.exists() :: "+f.exists());
		if (f.exists()) {
			File[] children = f.listFiles();
			if (children != null && children.length>0) {
				Logger.i("files :: "+ children.length);
				// Comparing f2 to f1 puts the larger lastModified first. A file at 2000 ms sorts
				// before one at 1000 ms, so the newest capture is on top.
				Arrays.sort(children, new Comparator<File>() {
		        	public int compare(File f1, File f2) {return Long.compare(f2.lastModified(), f1.lastModified());} // sort files by time.
		        });
				for (File child : children) {
					IntruderItem item = new IntruderItem();
					item.setPath(child.toString());
					// dateFormat must already be set. onCreate assigns it before its first
					// refreshAdapter call.
					item.setDate(dateFormat.format(new Date(child.lastModified())));
					items.add(item);
				}
			}
		}
			
	}

	/**
	 * The first call creates the adapter and attaches it. Later calls, such as after a delete,
	 * keep the same adapter and only notify it so the ListView rebinds from the reloaded items.
	 */
	private void refreshAdapter() {
        loadIntruderFiles();
        if (adapter == null) {
            adapter = new IntruderAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to the list. hintsContainer stays hidden, because the thumbnail click hid it.
     */
    public void hideFullImage() {
        fullImageShown = false;
        fullImageView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While an image is open, the first back only closes it, and a second back leaves the
        // screen.
        if (fullImageShown) {
            hideFullImage();
        } else super.onBackPressed();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intruder_view_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle(getString(R.string.intruder_selfie));

		listView = findViewById(R.id.listview1);
		fullImageView = findViewById(R.id.fullimage1);

        hintsContainer = findViewById(R.id.hints_container);
        newIntruderCountText = findViewById(R.id.new_intruder_count_text);
        // When the stored count is at least 1, the hint shows it and the count is reset to 0, so
        // it appears once. For example, a stored 3 is formatted into the text and 0 is written
        // back.
        if (prefs.getInt("new_intruder_count",0)>=1) {
            hintsContainer.setVisibility(View.VISIBLE);
            newIntruderCountText.setText(String.format(getString(R.string.new_intruder_selfies_captured), prefs.getInt("new_intruder_count",0)));
            prefs.edit().putInt("new_intruder_count",0).apply();
        } else {
            hintsContainer.setVisibility(View.GONE);
        }

        FrameLayout frame = findViewById(R.id.adView_container);
        AdManager.loadBanner(frame,this);

		// The pattern "hh" with "a" gives a 12-hour clock with an AM/PM marker.
		dateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a");
		
		refreshAdapter();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
        }

		// Returns true for every item, so all menu selections are treated as handled, including
		// ones not matched above.
		return true;
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Re-armed on every start, so a pause finishes the screen unless finishOnPause is cleared
        // between start and pause.
        finishOnPause = true;
    }

    /**
     * Any pause while active finishes this screen with result 1234. finishOnPause is then set
     * back to true, so the next pause does the same.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    /** ListView adapter */
	private class IntruderAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public IntruderAdapter(Activity activity)
		{
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves are not selectable. Taps only reach the thumbnail and delete-button
			// listeners set in getView.
			return false;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given, and the holder is kept in the
			// view's tag. A recycled row keeps its old holder, so every field and listener is
			// reassigned below for the new position.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.intruder_view_activity_items, null);

				holder.imageView = convertView.findViewById(R.id.imagechild1);
				holder.timeText = convertView.findViewById(R.id.time_text);
				holder.deleteButton = convertView.findViewById(R.id.intruder_delete);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			// Final so that both click listeners capture this position's item and not whatever the
			// recycled row later shows.
			final IntruderItem item = items.get(position);

            holder.timeText.setText(item.getDate());

            // fit() waits until imageView is measured and scales to it. centerInside keeps the
            // whole picture visible. RGB_565 uses 2 bytes per pixel instead of 4.
            RequestCreator requestCreator = MyApplication.picasso.load(new File(item.getPath()));
            requestCreator.fit();
            requestCreator.centerInside();
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.placeholder(R.drawable.placeholder);
            requestCreator.into(holder.imageView);

			holder.imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
                    fullImageShown = true;
					listView.setVisibility(View.GONE);
                    hintsContainer.setVisibility(View.GONE);
					fullImageView.setVisibility(View.VISIBLE);

                    RequestCreator requestCreator = MyApplication.picasso.load(new File(item.getPath()));
                    requestCreator.fit();
                    // Unlike the thumbnail, the full view uses centerCrop, which fills the view
                    // and trims the overflowing edges.
                    requestCreator.centerCrop();
                    requestCreator.config(Bitmap.Config.RGB_565);
                    requestCreator.placeholder(R.drawable.placeholder);
                    requestCreator.into(fullImageView);
				}
			});
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The folder is re-read after the delete, so the list follows what is actually
					// on disk.
					new File(item.getPath()).delete();
					refreshAdapter();
				}
			});

			return convertView;
		}

		/** views holder */
		private class ViewHolder
		{
			ImageView imageView;
			ImageView deleteButton;
			TextView timeText;
		}
		
		
	}

	/**
	 * Holds one file's path and its formatted time, both set once in loadIntruderFiles.
	 */
	private class IntruderItem {
		String path;
		String date; //human readable time
		public String getPath() {
			return path;
		}
		
		public String getDate() {
			return date;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setDate(String timestamp) {
			this.date = timestamp;
		}
		
	}
}
