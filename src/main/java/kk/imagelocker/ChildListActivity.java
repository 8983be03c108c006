/*
 * Lets the user pick files from one device folder and lock them into an album. onCreate reads the
 * folder name, target album and lock type from the intent and takes the file list from
 * SharedState.folderFiles. selectedFiles mirrors each item's selected flag and drives both the
 * title and the Lock button. Lock checks that something is picked and that storage is accessible,
 * then asks for confirmation. LockTask then runs lockFiles off the main thread, relays its
 * progress lines to a LoadingDialog, and finishes with result code 1111 once the dialog is gone.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filelocker.R;

import app.binding.DeviceListBinding;
import common.data.SharedState;
import common.model.FileItem;
import common.model.LockType;
import common.ui.BaseActivity;
import common.ui.GridHelper;
import common.ui.ItemListAdapter;
import kk.view.LoadingDialog;

import java.util.ArrayList;

/**
 * The files of one device folder (handed over in SharedState.folderFiles by FolderActivity).
 * Taps pick files; Lock moves the picked ones into the album "output_Folder" and closes with
 * result 1111, which closes FolderActivity too.
 */
public class ChildListActivity extends BaseActivity {

    private DeviceListBinding binding;
    private ArrayList<FileItem> files;
    /**
     * Kept in pick order and handed to lockFiles as is, so it must hold exactly the items whose
     * selected flag is set.
     */
    private final ArrayList<FileItem> selectedFiles = new ArrayList<>();
    private String folderName;
    private String outputFolder;
    private LockType lockType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DeviceListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        setupActionBar(getSupportActionBar());

        folderName = getIntent().getStringExtra("folder_name");
        outputFolder = getIntent().getStringExtra("output_Folder");
        lockType = (LockType) getIntent().getSerializableExtra("lock_type");
        // The shared list itself is used, not copied, so the flags set here stay on
        // SharedState.folderFiles. Clearing them first means no pick from an earlier visit counts.
        // A null list gives an empty grid.
        files = SharedState.folderFiles != null ? SharedState.folderFiles : new ArrayList<FileItem>();
        for (FileItem item : files) {
            item.setSelected(false);
        }

        // setupGrid picks a tile or row layout for the lock type. The returned view type goes to
        // the adapter, which binds view type 0 as a tile and any other value as a row.
        int viewType = GridHelper.setupGrid(this, binding.recyclerView, lockType, false);
        binding.recyclerView.setAdapter(new FileAdapter(this, files, viewType));
        binding.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockClicked();
            }
        });
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_childlist_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clh_selectall) {
            toggleSelectAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Picks every file, or drops every pick when all are already picked. */
    private void toggleSelectAll() {
        // Decides on counts alone. With 3 files and 1 or 2 picked, everything becomes picked; with
        // 3 of 3 picked, every pick is dropped. With no files, 0 < 0 is false and nothing changes.
        boolean selectAll = selectedFiles.size() < files.size();
        selectedFiles.clear();
        for (FileItem item : files) {
            item.setSelected(selectAll);
            if (selectAll) {
                selectedFiles.add(item);
            }
        }
        // Rebinds every row so each tick icon matches its item's new flag.
        binding.recyclerView.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Flips one item and sets the tapped row's icon directly, without rebinding the row.
     */
    private void toggleSelection(FileItem item, ImageView selectIcon) {
        if (item.isSelected()) {
            item.setSelected(false);
            selectedFiles.remove(item);
            selectIcon.setImageResource(R.drawable.untic);
        } else {
            item.setSelected(true);
            selectedFiles.add(item);
            selectIcon.setImageResource(R.drawable.tic);
        }
        updateTitle();
    }

    private void updateTitle() {
        // Shows picked over total, so 2 of 5 files gives "2/5". With nothing picked the title goes
        // back to the folder name.
        if (selectedFiles.size() > 0) {
            getSupportActionBar().setTitle(selectedFiles.size() + "/" + files.size());
        } else {
            getSupportActionBar().setTitle(folderName);
        }
    }

    private void lockClicked() {
        if (selectedFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.there_are_no_image_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        // A card the app may not write to is asked for first; the user taps Lock again after.
        if (isAccessBlocked(selectedFiles.get(0).getFilePath())) {
            return;
        }
        // The message is formatted with the pick count. Cancel only closes the dialog and keeps
        // the picks.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lock))
                .setMessage(String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock),
                        selectedFiles.size()))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.lock), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LockTask().execute();
                    }
                })
                .show();
    }

    private class FileAdapter extends ItemListAdapter {

        FileAdapter(Activity activity, ArrayList<FileItem> items, int viewType) {
            super(activity, items, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FileItem item = items.get(position);
            final ImageView selectIcon;
            // View type 0 is the tile layout, whose label text is shown only for videos.
            if (getItemViewType(position) == 0) {
                FolderViewHolder tile = (FolderViewHolder) holder;
                tile.labelText.setVisibility(lockType == LockType.VIDEOS ? View.VISIBLE : View.GONE);
                loadThumbnail(item.getFilePath(), lockType.ordinal(), tile.thumbnail);
                selectIcon = tile.selectIcon;
            } else {
                ItemViewHolder row = (ItemViewHolder) holder;
                row.nameText.setText(item.getFileName());
                row.sizeText.setText(Formatter.formatFileSize(ChildListActivity.this, item.getSize()));
                loadThumbnail(item.getFilePath(), lockType.ordinal(), row.thumbnail);
                selectIcon = row.selectIcon;
            }
            // Always shown here, because on this screen every item can be picked.
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.setImageResource(item.isSelected() ? R.drawable.tic : R.drawable.untic);
            // A new listener is made on each bind and captures this position's item and icon, so a
            // recycled view always toggles the item now bound to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(item, selectIcon);
                }
            });
        }
    }

    /**
     * The work runs in doInBackground; progress and the end reach the dialog on the main thread
     * through AsyncTask's callbacks.
     */
    private class LockTask extends AsyncTask<Void, String, Void> {

        private LoadingDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pause while files are moved does not close the screen half way.
            finishOnPause = false;
            waitDialog = new LoadingDialog(ChildListActivity.this);
            waitDialog.setOwnerActivity(ChildListActivity.this);
            waitDialog.showLoading();
            waitDialog.setTitleText("Please wait...");
            waitDialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each progress message from lockFiles goes through publishProgress, so
            // onProgressUpdate shows it on the main thread.
            lockFiles(selectedFiles, outputFolder, lockType, new ProgressListener() {
                @Override
                public void onProgress(String message) {
                    publishProgress(message);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first value is shown, since each publishProgress call passes one message.
            waitDialog.setStatusText(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The toast and the 1111 result wait until the dialog is dismissed, so the screen is
            // not finished while its dialog is still up.
            waitDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                @Override
                public void onFinished() {
                    Toast.makeText(ChildListActivity.this, getString(R.string.successfully_locked),
                            Toast.LENGTH_LONG).show();
                    finishWithCode(1111);
                }
            });
        }
    }
}
