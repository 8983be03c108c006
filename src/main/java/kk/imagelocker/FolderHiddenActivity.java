/*
 * Lists the folders of locked items for one lock type, built from the rows of the "lockedfiles"
 * table, and lets the user create, rename, unlock, delete and open them. onStart calls
 * refreshAlbums, which runs LoadFoldersTask: loadAlbums groups the rows into Folder objects off
 * the UI thread, they are sorted by the stored "sort_order" preference, and showAlbums hands them
 * to FolderAdapter on the UI thread. Each dialog or task that changes the table ends by calling
 * refreshAlbums again. folderNames and filePaths are rebuilt on every load, and the duplicate-name
 * checks read folderNames. finishOnPause is cleared before every screen this activity starts and
 * before rating or sharing, so the pause that follows does not finish it; any other pause finishes
 * it with result 1234.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.orhanobut.logger.Logger;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.ui.GridHelper;
import common.ui.ItemListAdapter2;
import common.util.AdManager;
import common.util.AppNavigation;
import common.util.StoragePaths;
import common.model.FileItem;
import common.model.Folder;
import common.model.LockType;
import common.data.SharedState;

import kk.fileman.FileViewerActivity;
import kk.fileman.StorageChooserActivity;
import kk.settings_new.SettingsActivity;
import kk.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderHiddenActivity extends BaseActivity{

    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected ProgressBar loadingView;

    /**
     * Layout mode returned by GridHelper.setupGrid in onCreate and passed to FolderAdapter, which
     * uses it to choose the grid cell or the list row.
     */
    private int viewType;
    private FolderAdapter adapter;
    private LockType lockType;
    /**
     * The last load started; refreshAlbums reads its status so that only one load runs at a time.
     */
    private LoadFoldersTask loadTask;
    /**
     * Distinct folder names from the last load, in the order they were first read. loadAlbums
     * relies on index i here naming albums.get(i) while it groups rows, which holds only before
     * the sort.
     */
    private ArrayList<String> folderNames;
    /**
     * Non-empty file paths of every row from the last load, across all folders.
     */
    private ArrayList<String> filePaths;
    private FloatingActionMenu actionMenu;
    /**
     * Set in onCreate and read once by onResume, which then clears it.
     */
    private boolean interstitialShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.folder_hidden_activity);

        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        setupActionBar(getSupportActionBar());

        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.imgNoFiles);
        loadingView = findViewById(R.id.loadingView);
        actionMenu = findViewById(R.id.menu1);
        actionMenu.setClosedOnTouchOutside(true);

        // The caller must put "lock_type" in the intent, because the title, the grid, every query
        // and every insert use lockType.ordinal() with no null check.
        lockType = (LockType) getIntent().getSerializableExtra("lock_type");

        getSupportActionBar().setTitle(titleFor(lockType));

        viewType = GridHelper.setupGrid(this,recyclerView,lockType,true);

        filePaths = new ArrayList<>();
        folderNames = new ArrayList<>();

        // Records whether AdManager reported an interstitial, so onResume knows whether the coming
        // pause is caused by that ad.
        interstitialShown = AdManager.showInterstitial(this);
    }


    // ====== Options Menu ======

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones passed on to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                // Cleared so that the pause caused by opening settings does not finish this
                // activity.
                finishOnPause = false;
                startActivityForResult(new Intent(this,SettingsActivity.class),0);
                break;
            case R.id.action_sort_by:
                showSortDialog();
                break;
            case R.id.action_rate_us:
                finishOnPause = false;
                AppNavigation.rateApp(this);
                // Stores "status" as true after the rating screen is requested.
                prefs.edit().putBoolean("status", true).apply();
                break;
            case R.id.action_share_us:
                finishOnPause = false;
                AppNavigation.shareApp(this,getString(R.string.share_app_msg));
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.folder_hidden_activity_menu, menu);
        return true;
    }

    private void showSortDialog() {
        final String[] sortNames = new String[] {getString(R.string.by_name), getString(R.string.by_size)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sort_by));
        // Preselects the stored order, which is 0 for name and 1 for size. With no listener, a tap
        // only moves the check mark and nothing is saved until Ok.
        builder.setSingleChoiceItems(sortNames, prefs.getInt("sort_order", 0), null);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If nothing is checked, the position is -1, so neither case matches and the
                // preference stays as it was, but the list is still reloaded.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                switch (position) {
                    case 0:
                        // commit writes the preference synchronously before refreshAlbums starts
                        // the load that reads it.
                        prefs.edit().putInt("sort_order", 0).commit();
                        break;
                    case 1:
                        prefs.edit().putInt("sort_order", 1).commit();
                        break;
                }
                refreshAlbums();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }


    // ====== UI Actions ======

    public void newAlbumButClicked(View v) {
        actionMenu.close(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.create_new_folder));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed before both checks and before storing, so "  Trips " is
                // saved as "Trips". An empty or blank name closes the dialog without any change.
                if(!TextUtils.isEmpty(input.getText().toString().trim())) {
                    // Duplicates are checked against the names from the last load and are
                    // case-sensitive, so "trips" is allowed beside "Trips".
                    if (folderNames.contains(input.getText().toString().trim())) {
                        Toast.makeText(FolderHiddenActivity.this, getString(R.string.folder_already_exists), Toast.LENGTH_LONG).show();
                    } else {
                        ContentValues values = new ContentValues();
                        // A folder is stored as a row with a timestamp id and no file path.
                        // loadAlbums turns such a row into a folder with zero files.
                        values.put("fileid", "" + System.currentTimeMillis());
                        values.put("foldername", input.getText().toString().trim());
                        values.put("type", lockType.ordinal());
                        database.insert(values, "lockedfiles");
                        refreshAlbums();
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void addPhotosButClicked(View v) {
        actionMenu.close(true);
        // addPhotosButClicked always adds to "My folder" and first creates its placeholder row if
        // the last load did not show that folder.
        if(folderNames == null){
            return;
        }
        if(!folderNames.contains("My folder")) {
            ContentValues values = new ContentValues();
            values.put("fileid", "" + System.currentTimeMillis());
            values.put("foldername", "My folder");
            values.put("type", lockType.ordinal());
            database.insert(values, "lockedfiles");
        }
        // OTHER_FIELS goes to a file browser. With more than one storage root the user picks a
        // root first; otherwise the browser opens straight on "phone_memory". Every other lock
        // type opens FolderActivity on "My folder".
        if (lockType == LockType.OTHER_FIELS) {
            if(StoragePaths.getStoragePaths(this).size() > 1) {
                // Cleared in both branches, because the pause caused by the started screen must
                // not finish this activity.
                finishOnPause = false;
                Intent in = new Intent(this, StorageChooserActivity.class);
                in.putExtra("lock_type", lockType);
                in.putExtra("output_Folder", "My folder");
                startActivityForResult(in,0);
            } else {
                finishOnPause = false;
                Intent in = new Intent(this, FileViewerActivity.class);
                in.putExtra("lock_type", lockType);
                in.putExtra("output_Folder", "My folder");
                in.putExtra("rootPath", "phone_memory");
                startActivityForResult(in,0);
            }
        } else {
            finishOnPause = false;
            Intent in = new Intent(this, FolderActivity.class);
            in.putExtra("folder_name","My folder");
            in.putExtra("lock_type", lockType);
            startActivityForResult(in,0);
        }
    }

    // ====== Album Actions ======

    /**
     * Perform selected action on the specified album
     *
     * @param option Selected action
     * @param folder Target album
     */
    private void performAlbumAction(final String option, final Folder folder) {

        // The option strings must match those sent by showAlbumPopupMenu. When access to the
        // folder's first file is blocked (a grant is asked for), nothing else happens.
        if (option.equals("Delete")) {
            if( folder.getFiles().size() > 0 && isAccessBlocked(folder.getFiles().get(0))){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.warnig));
            builder.setMessage(String.format(getString(R.string.confirm_delete),folder.getName()));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs with the files loaded for this folder at the time the popup was shown,
                    // together with its name.
                    new DeleteTask(folder.getFiles(),folder.getName()).execute();
                }
            });
            builder.setNegativeButton(getString(R.string.no), null);
            builder.show();
        } else if (option.equals("Rename")) {
            final EditText text = new EditText(this);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            text.setText(folder.getName());
            text.setSelection(folder.getName().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rename_album));
            builder.setView(text);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = text.getText().toString();
                    // An empty field, or one of spaces only, cancels silently. The name is trimmed
                    // below.
                    if (name.trim().length() == 0)
                        return;
                    if (folderNames.contains(name.trim())) {
                        Toast.makeText(FolderHiddenActivity.this,
                                getString(R.string.folder_already_exists),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Rows are matched by the old name within this lock type; the
                        // new name is stored trimmed.
                        database.updateFolderName(name.trim(),
                                folder.getName(), "lockedfiles", lockType);
                        refreshAlbums();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        } else if (option.equals("UnLock Folder")) {
            // Same gate as Delete: only a folder that has files checks access to its first file,
            // and a blocked access ends the action here.
            if( folder.getFiles().size() > 0 && isAccessBlocked(folder.getFiles().get(0))){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.warnig));
            builder.setMessage(String.format(getString(R.string.are_you_sure_you_want_to_unLock),folder.getName()));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty folder starts no task, and the popup already disables Unlock for
                    // empty folders.
                    if(folder != null && folder.getFiles().size() > 0){
                        new UnlockTask(folder.getFiles()).execute();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), null);
            builder.show();
        }
    }

    private void openFolder(Folder album) {
        finishOnPause = false;
        Intent in = new Intent(this, ChildListHiddenActivity.class);
        in.putExtra("lock_type", lockType);
        in.putExtra("folder_name", album.getName());
        // Passes the full list of folder names from the last load along with the chosen folder's
        // name.
        in.putStringArrayListExtra("all_folders",folderNames);
        startActivityForResult(in,0);
    }

    // ==== Popup Menu Stuff ======

    private void showAlbumPopupMenu(View anchor, final Folder album) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.popup_menu_album_cover, popup.getMenu());

        MenuItem unlockItem = popup.getMenu().findItem(R.id.popup_m_unlock);
        // Unlock is offered only for folders that hold at least one file; rename and delete are
        // always enabled.
        if(album.getFiles().size() > 0){
            unlockItem.setEnabled(true);
        }else{
            unlockItem.setEnabled(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu id maps to the exact option string that performAlbumAction compares
                // against.
                if (item.getItemId() == R.id.popup_m_rename) {
                    performAlbumAction("Rename", album);
                } else if (item.getItemId() == R.id.popup_m_unlock) {
                    performAlbumAction("UnLock Folder", album);
                } else if (item.getItemId() == R.id.popup_m_delete) {
                    performAlbumAction("Delete", album);
                }
                return true;
            }
        });
        popup.show();
    }

    // ===== Stuff for getting images ===========

    private ArrayList<Folder> loadAlbums() {
        // loadAlbums runs on LoadFoldersTask's background thread and rebuilds both shared lists
        // from scratch each time.
        filePaths.clear();
        folderNames.clear();
        ArrayList<Folder> albums = new ArrayList<Folder>();
        // database.openHelper supplies the SQLite handle, which is closed again after a successful
        // read.
        SQLiteDatabase db = database.openHelper.getReadableDatabase();
        Cursor c;
        try {
            // Columns are read by index: 0 file id, 1 file path, 2 folder name, 3 file name, 4
            // size.
            c = db.rawQuery("select * from lockedfiles where type=" + lockType.ordinal(), null);

            // With no rows for this lock type, an empty list is returned and showAlbums shows the
            // empty view.
            if (c.getCount() > 0) {
                // rowLog only gathers the rows for the single log call after the loop.
                String rowLog = "";
                c.moveToFirst();
                do {
                    // Gathers one line per row, which is logged once after the loop.
                    rowLog += c.getString(0) + " :: " + c.getString(1) + " :: " + c.getString(2) + " :: " + c.getString(3)
                            + " :: " + c.getInt(5) + "\n";
                    FileItem item = new FileItem();
                    item.setFileId(c.getString(0));
                    item.setFileName(c.getString(3));
                    item.setFolderName(c.getString(2));
                    item.setFilePath(c.getString(1));
                    item.setSize(c.getLong(4));
                    // Rows with an empty path are the folder placeholders and add nothing to
                    // filePaths.
                    if(!TextUtils.isEmpty(c.getString(1))){
                        filePaths.add(c.getString(1));
                    }
                    // The first row of a name creates its Folder; later rows go to the Folder at
                    // the same index in albums. For example, rows (A, p1), (B, empty), (A, p2)
                    // give folderNames [A, B], with A holding two files and B none.
                    if (!folderNames.contains(c.getString(2))) {
                        folderNames.add(c.getString(2));
                        Folder album = new Folder();
                        album.setName(c.getString(2));
                        ArrayList<FileItem> photos = new ArrayList<FileItem>();
                        // A placeholder row makes the folder appear but does not count as a file
                        // in it.
                        if(!TextUtils.isEmpty(c.getString(1))){
                            photos.add(item);
                        }
                        album.setFiles(photos);
                        albums.add(album);
                    } else {
                        ArrayList<FileItem> photos = albums
                                .get(folderNames
                                        .indexOf(c.getString(2))).getFiles();
                        if(!TextUtils.isEmpty(c.getString(1))){
                            photos.add(item);
                        }

                    }
                } while (c.moveToNext());
                Logger.i(rowLog);
            }
            c.close();
            db.close();
        } catch(Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }

        return albums;
    }

    private void showAlbums(ArrayList<Folder> albums, boolean selectionChanged) {
        // selectionChanged true only redraws the current adapter's items; LoadFoldersTask always
        // passes false.
        if (!selectionChanged) {
            if (albums == null || albums.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // The adapter is created on the first non-empty load, or if the RecyclerView lost
                // it. After that its items are swapped and the whole list is redrawn.
                if (adapter == null || recyclerView.getAdapter() == null) {
                    adapter = new FolderAdapter(this, albums, viewType,lockType);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(albums);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each Folder to a cover tile or a folder row, and wires tap to openFolder and
     * long-press or the menu button to the folder popup.
     */
    class FolderAdapter extends ItemListAdapter2 {

        public FolderAdapter(Activity activity, ArrayList<Folder> albums, int viewType, LockType lockType) {
            super(activity, albums, viewType, lockType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            final Folder album = items.get(position);
            // View type 0 is the image-cover cell; any other type is the plain folder row.
            if (getItemViewType(position) == 0) { // Image

                ImageHolder imageHolder = (ImageHolder) holder;
                // The count in brackets counts only rows with a file path, so a new empty folder
                // shows "(0)".
                imageHolder.titleText.setText(album.getName()+" (" + album.getFiles().size() + ")");

                if (album.getFiles().size() > 0) {
                    // The cover is the last file in the folder's list, which is the last row read
                    // for that folder.
                    FileItem coverFile = album.getFiles().get(album.getFiles().size()-1);
                    // The thumbnail is loaded from getFilePath of that file together with the lock
                    // type ordinal; an empty folder gets the placeholder image.
                    loadThumbnail(getFilePath(coverFile), lockType.ordinal(), imageHolder.thumbnail);
                } else {
                    imageHolder.thumbnail.setImageResource(R.drawable.placeholder);
                }

                imageHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(album);
                    }
                });
                imageHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        showAlbumPopupMenu(view, album);
                        return true;
                    }
                });
                imageHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlbumPopupMenu(v, album);
                    }
                });

            } else {  // Folder

                FolderHolder folderHolder = (FolderHolder) holder;
                folderHolder.titleText.setText(album.getName() + " (" + album.getFiles().size() + ")");
                folderHolder.icon.setImageResource(R.drawable.placeholder_folder);
                folderHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(album);
                    }
                });
                folderHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showAlbumPopupMenu(view, album);
                        return true;
                    }
                });
                folderHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlbumPopupMenu(v, album);
                    }
                });
            }
        }
    }

    /**
     * Loads and sorts the folders off the UI thread, then shows them. A new instance is needed for
     * every run, because an AsyncTask runs only once.
     */
    class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<Folder>> {

        @Override
        protected void onPreExecute() {
            // The loading view stays visible until onPostExecute; the empty view is hidden
            // meanwhile so both are not shown at once.
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Folder> doInBackground(Void... params) {
            ArrayList<Folder> albums = loadAlbums();
            // Order 0 sorts by name and any other stored value sorts by number of files.
            if(prefs.getInt("sort_order", 0) == 0){
                Collections.sort(albums, new NameComparator());
            }else{
                Collections.sort(albums, new SizeComparator());
            }
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<Folder> result) {
            super.onPostExecute(result);
            showAlbums(result, false);
            loadingView.setVisibility(View.GONE);
        }
    }

    private class NameComparator implements Comparator<Folder> {

        @Override
        public int compare(Folder lhs, Folder rhs) {
            // Compares names without regard to case, so "apple" comes before "Banana".
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }

    }

    private class SizeComparator implements Comparator<Folder> {

        @Override
        public int compare(Folder lhs, Folder rhs) {

            // Folders with more files come first. Collections.sort is stable, so folders with
            // equal counts keep their load order: counts 5, 2, 5 become 5, 5, 2.
            if (lhs.getFiles().size() > rhs.getFiles().size()) {
                return -1;

            } else if (lhs.getFiles().size() < rhs.getFiles().size()) {
                return 1;
            }
            return 0;
        }

    }

    public void refreshAlbums() {
        // A new load starts only when none exists or the last one has finished. A call made while
        // a load is pending or running is dropped, so a change made during a load shows only after
        // the next refresh.
        if (loadTask == null) {
            loadTask = new LoadFoldersTask();
            loadTask.execute();
        } else if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadFoldersTask();
            loadTask.execute();
        }
    }

    class DeleteTask extends AsyncTask<Void, String, Void> {

        private ArrayList<FileItem> files;
        private LoadingDialog dialog;
        private String folderName;

        /**
         * Holds the folder's file list and its name; both are used in doInBackground.
         */
        public DeleteTask(ArrayList<FileItem> files,String folderName) {
            this.files = files;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog(FolderHiddenActivity.this);
            dialog.setOwnerActivity(FolderHiddenActivity.this);
            dialog.showLoading();
            dialog.setTitleText("Please wait...");
            dialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All table rows of the folder, within this lock type, are removed first; then
            // deleteFiles handles the file list and reports each step as text.
            database.deleteFolder("lockedfiles", folderName,lockType);
            deleteFiles(files, lockType, new ProgressListener() {

                @Override
                public void onProgress(String msg) {
                    // publishProgress hands each message to onProgressUpdate on the UI thread,
                    // which shows it in the dialog.
                    publishProgress(msg);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (dialog != null)
                dialog.setStatusText(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(dialog != null){
                // The toast and reload wait until the dialog reports that it has gone.
                dialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {

                    @Override
                    public void onFinished() {
                        finishDelete();
                    }
                });
            }else{
                finishDelete();
            }
        }

        private void finishDelete() {
            Toast.makeText(FolderHiddenActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            refreshAlbums();
        }
    }

    class UnlockTask extends AsyncTask<Void, String, Void> {

        private ArrayList<FileItem> files;
        private LoadingDialog dialog;

        public UnlockTask(ArrayList<FileItem> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog(FolderHiddenActivity.this);
            dialog.setOwnerActivity(FolderHiddenActivity.this);
            dialog.showLoading();
            dialog.setTitleText("Please wait...");
            dialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // unlockFiles receives only the file list; this task makes no direct database call of
            // its own.
            unlockFiles(files, new ProgressListener() {

                @Override
                public void onProgress(String msg) {
                    publishProgress(msg);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (dialog != null)
                dialog.setStatusText(values[0]);
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(dialog != null){
                // As with deletion, the success toast and the reload run only after the dialog has
                // gone.
                dialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {

                    @Override
                    public void onFinished() {
                        finishUnlock();
                    }
                });
            }else{
                finishUnlock();
            }
        }

        private void finishUnlock() {
            Toast.makeText(FolderHiddenActivity.this,getString(R.string.successfully_unlocked),Toast.LENGTH_LONG).show();
            refreshAlbums();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the list, so changes made in screens started from here appear on
        // return.
        finishOnPause = true;

        refreshAlbums();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that was not expected finishes the activity and passes result 1234 to its
        // caller.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        // Reset after each pause, so only one pause is spared for each screen launch that cleared
        // it.
        finishOnPause = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open action menu and only leaves the screen when it is already
        // closed.
        if (actionMenu.isOpened()) {
            actionMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 42 goes to the base class; for every other request a child's result 1234
        // makes this activity finish with 1234 as well, passing it up the chain.
        if(requestCode == 42){
            super.onActivityResult(requestCode,resultCode,data);
        }else{
            if (resultCode == 1234) {
                setResult(1234, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an interstitial was shown in onCreate, the next pause does not finish the activity; only once.
        finishOnPause = !interstitialShown;
        interstitialShown = false;
    }

}
