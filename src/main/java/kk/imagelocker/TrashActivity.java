/*
 * Lists the rows of trashtable as selectable items and lets the user restore them into lockedfiles
 * or delete them for good. onStart reloads the rows and refreshes the list and the title, and both
 * tasks call onStart again when they finish so the screen reloads. Selection is held in two
 * places, the selected flag on each FileItem and the selectedItems list, and the toggle methods
 * change both together. The onPause and onResume pair finishes the activity with result 1234
 * whenever it is paused, except for the one pause that follows an interstitial ad shown in
 * onCreate.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.ui.ItemListAdapter;
import common.util.AdManager;
import common.util.FileDeleter;
import common.model.FileItem;
import common.model.LockType;
import common.helper.LockerUtils;
import common.helper.MimeTypes;
import common.ui.SpacingItemDecoration;

import kk.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TrashActivity extends BaseActivity {

    /**
     * Rebuilt from trashtable on each onStart. The adapter is handed this same list.
     */
    private ArrayList<FileItem> trashItems = new ArrayList<>();
    /**
     * Holds the same FileItem objects as trashItems, so changing a flag on one shows in both. Both
     * tasks clear it before reloading.
     */
    private ArrayList<FileItem> selectedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TrashAdapter adapter;
    private TextView emptyView;
    private MenuItem selectAllItem;
    /**
     * Holds what AdManager.showInterstitial returned. When true, the next onResume sets
     * finishOnPause to false, so the pause that follows does not finish the activity.
     */
    private boolean adPending = false;

    private void showDeleteConfirmation() {
        if (selectedItems.size() == 0) {
            Toast.makeText(TrashActivity.this, getString(R.string.there_are_no_image_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first selected item is passed to isAccessBlocked. When it returns true, no
        // dialog is shown.
        if (isAccessBlocked(selectedItems.get(0))) {
            return;
        }
        String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete),
                selectedItems.size());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete));
        builder.setMessage(message);

        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DeleteTask().execute();
            }
        });
        builder.create().show();
    }

    /**
     * Columns are read by position: id, path, folder, name, size, then the type ordinal used as an
     * index into LockType.values(). If any row throws, the catch logs it and the items added
     * before that row stay in the list.
     */
    private void loadTrashItems() {
        // Cleared first so that repeated onStart calls don't add the rows twice.
        trashItems.clear();
        SQLiteDatabase db = database.openHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from trashtable", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    FileItem item = new FileItem();
                    item.setFileId(cursor.getString(0));
                    item.setFilePath(cursor.getString(1));
                    item.setFolderName(cursor.getString(2));
                    item.setFileName(cursor.getString(3));
                    item.setSize(cursor.getLong(4));
                    item.setType(LockType.values()[cursor.getInt(5)]);
                    trashItems.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    /**
     * Updates the flag, the checkbox image and list membership in one step, so the icon changes
     * without rebinding the row.
     */
    private void toggleItemSelection(FileItem item, ImageView checkbox) {
        if (item.isSelected()) {
            item.setSelected(false);
            checkbox.setImageResource(R.drawable.untic);
            selectedItems.remove(item);
            updateTitle();
        } else {
            item.setSelected(true);
            checkbox.setImageResource(R.drawable.tic);
            selectedItems.add(item);
            updateTitle();
        }
    }

    /**
     * The direction is chosen from the menu title text. "Select all" clears the list first so no
     * item is added twice, then selects every item. Any other title deselects every item.
     * Rebinding the list afterwards brings every checkbox icon in line with its flag.
     */
    private void toggleSelectAll(MenuItem item) {
        if (item.getTitle().toString().equals("Select all")) {
            selectedItems.clear();
            for (FileItem loadedItem : trashItems) {
                loadedItem.setSelected(true);
                selectedItems.add(loadedItem);
            }
            item.setTitle("Unselect all");
        } else {
            for (FileItem loadedItem : trashItems) {
                loadedItem.setSelected(false);
                selectedItems.remove(loadedItem);
            }
            item.setTitle("Select all");
        }
        refreshList();
        updateTitle();
    }

    /**
     * The adapter is created the first time the list has rows and later only gets the new list.
     * selectAllItem is null until the options menu exists, so both branches check it before use.
     */
    private void refreshList() {
        if (trashItems != null && trashItems.size() > 0) {
            if (adapter == null) {
                adapter = new TrashAdapter(TrashActivity.this, trashItems, 1);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(trashItems);
                adapter.notifyDataSetChanged();
            }

            emptyView.setVisibility(View.GONE);
            if (selectAllItem != null) {
                selectAllItem.setVisible(true);
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
            if (selectAllItem != null) {
                selectAllItem.setVisible(false);
            }
        }
    }

    /**
     * Shows the selected count while anything is selected and the recycle bin name otherwise.
     */
    private void updateTitle() {
        if (selectedItems.size() > 0) {
            getSupportActionBar().setTitle(String.format(
                    getString(R.string.no_of_items_selected), selectedItems.size()));
        } else {
            getSupportActionBar().setTitle(getString(R.string.recycle_bin));
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The view itself is not used.
     */
    public void deleteClick(View view) {
        showDeleteConfirmation();
    }

    /**
     * Request code 42 is passed to the superclass. For any other request, a result of 1234 is
     * passed on to the caller and the activity finishes. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trash_activity);

        Toolbar mActionBarToolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mActionBarToolbar);
        setupActionBar(getSupportActionBar());
        setTitle(getString(R.string.trash));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(10));
        emptyView = findViewById(R.id.imgNoFiles);

        AdManager.loadBanner(findViewById(R.id.adView_container), this);
        // The return value is kept so that onResume can tell whether an interstitial was just
        // shown.
        adPending = AdManager.showInterstitial(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trash_image_childlist_activity_menu, menu);
        selectAllItem = menu.findItem(R.id.clh_selectall);
        // The menu may be built after onStart has loaded rows, so visibility is set here from the
        // current list as well as in refreshList.
        if (trashItems != null && trashItems.size() > 0) {
            selectAllItem.setVisible(true);
        } else {
            selectAllItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.clh_selectall: {
                toggleSelectAll(item);
                break;
            }

        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // finishOnPause defaults to true, so leaving the screen finishes it with result 1234. It
        // is set back to true afterwards so that only one pause is ever skipped.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: onCreate shows an ad and adPending is true. onStart sets finishOnPause to true,
        // then onResume sets it to false and clears adPending. The ad's pause then doesn't finish
        // the activity, and the next onResume sets finishOnPause to true again.
        finishOnPause = !adPending;
        adPending = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also called directly by both tasks when they finish, to reload the rows and refresh the
        // list and title after a change.
        finishOnPause = true;

        loadTrashItems();
        refreshList();
        updateTitle();
    }

    public void restoreButtonClick(View view) {
        // With nothing selected, only a toast is shown. Otherwise the user confirms the count
        // before RestoreTask starts.
        if (selectedItems.size() > 0) {
            String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_restore),
                    selectedItems.size());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.restore));
            builder.setMessage(message);

            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new RestoreTask().execute();
                }
            });

            builder.create().show();
        } else {
            Toast.makeText(TrashActivity.this, getString(R.string.there_are_no_image_file_selected),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private class RestoreTask extends AsyncTask<Void, String, Void> {

        private LoadingDialog progressDialog;
        /**
         * A 1-based counter for the progress text. Each run uses a new task, so it starts at 1
         * every time.
         */
        int progressIndex = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(TrashActivity.this);
            progressDialog.setOwnerActivity(TrashActivity.this);
            progressDialog.showLoading();
            progressDialog.setTitleText("Please wait...");
            progressDialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loaded once, given one entry per restored item, then saved once after the loop.
            HashMap<String, String> fileMap = LockerUtils.loadFileMap(TrashActivity.this);
            for (FileItem item : selectedItems) {
                publishProgress(String.format(getString(R.string.restoring_items),
                        progressIndex++, selectedItems.size()));
                // The row leaves trashtable and goes back into lockedfiles with the same id, path,
                // folder, name, size and type ordinal.
                database.deleteById("trashtable", item.getFileId());

                // Back into lockedfiles
                ContentValues values = new ContentValues();
                values.put("fileid", item.getFileId());
                values.put("filepath", item.getFilePath());
                values.put("foldername", item.getFolderName());
                values.put("filename", item.getFileName());
                values.put("filesize", item.getSize());
                values.put("type", item.getType().ordinal());
                database.insert(values, "lockedfiles");
                LockerUtils.addFileEntry(fileMap, TrashActivity.this, item.getFileId(), item.getFileName(), item.getType().ordinal(), item.getFolderName());
            }
            LockerUtils.saveFileMap(TrashActivity.this, fileMap);

            return null;
        }

        private void onRestoreFinished() {
            Toast.makeText(TrashActivity.this, getString(R.string.successfully_restored), Toast.LENGTH_LONG).show();
            // Cleared before onStart reloads, so no selection points at rows that have moved.
            selectedItems.clear();
            onStart();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        onRestoreFinished();
                    }
                });
            } else {
                onRestoreFinished();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null)
                progressDialog.setStatusText(values[0]);
        }
    }

    /**
     * For each selected item, the trashtable row is removed first and then the path from
     * getFilePath is passed to FileDeleter.delete. The file map is not touched.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {

        private LoadingDialog progressDialog;
        int progressIndex = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(TrashActivity.this);
            progressDialog.setOwnerActivity(TrashActivity.this);
            progressDialog.showLoading();
            progressDialog.setTitleText("Please wait...");
            progressDialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (FileItem item : selectedItems) {
                publishProgress(String.format(getString(R.string.deleting_items),
                        progressIndex++, selectedItems.size()));
                database.deleteById("trashtable", item.getFileId());

                FileDeleter.delete(getFilePath(item));
            }
            return null;
        }

        private void onDeleteFinished() {
            Toast.makeText(TrashActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG)
                    .show();
            selectedItems.clear();
            onStart();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        onDeleteFinished();
                    }
                });
            } else {
                onDeleteFinished();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null)
                progressDialog.setStatusText(values[0]);
        }
    }

    /**
     * Binds each row's name, formatted size, thumbnail and checkbox icon. Tapping the row toggles
     * its selection.
     */
    class TrashAdapter extends ItemListAdapter {

        public TrashAdapter(Activity context, ArrayList<FileItem> items, int viewType) {
            super(context, items, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final FileItem item = items.get(position);
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.nameText.setText(item.getFileName());
            holder.sizeText.setText(Formatter.formatFileSize(TrashActivity.this, item.getSize()));

            // -1 marks a type not yet worked out. It is then derived from the file name and cached
            // on the item, which holds until onStart rebuilds the items.
            if (item.getFileType() == -1) {
                item.setFileType(MimeTypes.getFileType(item.getFileName()));
            }

            loadThumbnail(getFilePath(item), item.getFileType(), holder.thumbnail);

            holder.selectIcon.setVisibility(View.VISIBLE);
            // The icon is set from the flag on every bind because row views are reused for other
            // items.
            if (item.isSelected()) {
                holder.selectIcon.setImageResource(R.drawable.tic);
            } else {
                holder.selectIcon.setImageResource(R.drawable.untic);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItemSelection(item, holder.selectIcon);
                }
            });
        }
    }
}
