/*
 * Lists locked files saved under one folder name and lock type, lets the user unlock, share,
 * delete or move a selection, and adds files through picker screens or the camera. Rows from the
 * lockedfiles table fill allFiles for ChildListAdapter; a selection lives both in each FileItem's
 * selected flag and in selectedFiles, and setSelectionMode swaps menu items and bottom buttons
 * between the two modes. Slow work runs in AsyncTask classes that reload the list afterwards.
 * finishOnPause is armed in onStart and onResume and lowered before each launch this screen makes,
 * so any other pause lets onPause close it with result 1234.
 */
package kk.imagelocker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.ui.GridHelper;
import common.ui.ItemListAdapter;
import common.ui.BaseActivity.ProgressListener;
import common.util.AdManager;
import common.util.FileDeleter;
import common.util.StoragePaths;
import common.model.FileItem;
import common.model.LockType;
import common.helper.LockerUtils;
import common.helper.MimeTypes;
import common.data.SharedState;
import kk.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kk.fileman.FileViewerActivity;
import kk.fileman.StorageChooserActivity;

public class ChildListHiddenActivity extends BaseActivity {
    /**
     * Folder whose rows are listed. It is set from the folder_name extra and replaced by the
     * trimmed name after a successful rename.
     */
    private String folderName;
    /**
     * Layout mode returned by GridHelper.setupGrid and handed to the adapter. onBindViewHolder
     * treats item view type 0 as a tile and any other type as a row.
     */
    private int viewType;

    private RecyclerView recyclerView;
    /**
     * Rows loaded for this folder and lock type. loadFilesFromDb clears and refills it, and the
     * same list object is handed through SharedState.fileList to the image viewer and the
     * slideshow.
     */
    private ArrayList<FileItem> allFiles = new ArrayList<>();
    /**
     * Holds the same FileItem objects as allFiles, so membership here should match each item's
     * selected flag. Removal goes through ArrayList.remove, which matches entries by equals.
     */
    private ArrayList<FileItem> selectedFiles = new ArrayList<>();
    private ChildListAdapter childListAdapter;

    private RelativeLayout unlockButton;
    private RelativeLayout shareButton;
    private RelativeLayout deleteButton;
    private RelativeLayout moveButton;

    private RelativeLayout addFromPhoneButton;
    private RelativeLayout addFromCameraButton;

    private LinearLayout addFromCameraParent;

    private RelativeLayout bottomLayout;
    /**
     * These stay null until onCreateOptionsMenu runs. setSelectionMode returns early while
     * editItem is still null.
     */
    private MenuItem editItem;
    private MenuItem selectAllItem;
    private MenuItem cancelItem;
    private MenuItem slideshowItem;
    private MenuItem doneItem;
    private MenuItem renameItem;

    /**
     * True while taps toggle selection instead of opening files. The adapter reads it each time it
     * binds an item.
     */
    private boolean selectionMode;

    private LockType lockType;
    private TextView noFilesText;
    /**
     * Other folders of this kind, used as move targets and for the rename duplicate check.
     * onCreate removes the current folder from the list it receives in the intent.
     */
    private ArrayList<String> folderNames = new ArrayList<>();

    /**
     * Static so the pending camera target is still known when onActivityResult runs.
     * capturedFileId is the capture time in milliseconds and names the file; capturedFilePath is
     * the subfolder under SharedState.lockedDir.
     */
    private static String capturedFilePath;
    private static String capturedFileId;
    /**
     * Result of the interstitial call in onCreate. onResume reads it once and then resets it.
     */
    private boolean interstitialShown = false;

    /**
     * Tooltips give the icon-only bottom buttons their action names.
     */
    private void setButtonTooltips()
    {
        TooltipCompat.setTooltipText(addFromPhoneButton, getString(R.string.add_files));
        TooltipCompat.setTooltipText(addFromCameraButton, getString(R.string.camera));
        TooltipCompat.setTooltipText(unlockButton, getString(R.string.unlock));
        TooltipCompat.setTooltipText(deleteButton, getString(R.string.delete));
        TooltipCompat.setTooltipText(shareButton, getString(R.string.share));
        TooltipCompat.setTooltipText(moveButton, getString(R.string.move));
    }

    private void exitSelectionMode()
    {
        setSelectionMode(false);
    }

    /**
     * Returns true when the CAMERA permission still had to be requested, so the caller stops and
     * the user taps again after granting it. Below API 23 permissions are granted at install, and
     * this returns false. finishOnPause is cleared because the system permission dialog pauses
     * this activity.
     */
    private boolean requestCameraPermissionIfNeeded()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
        {
            finishOnPause=false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2909);
            return true;
        }
        return false;
    }

    /**
     * Asks before deleting and does nothing when the selection is empty. For example, with three
     * files selected the message string is formatted with 3.
     */
    private void showDeleteConfirmation()
    {
        if(selectedFiles.size() > 0)
        {
            // Only the first selected item is passed to isAccessBlocked. When it returns true, no
            // dialog is shown.
            if (isAccessBlocked(selectedFiles.get(0))) return;
            String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), selectedFiles.size());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(message);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task deletes whatever selectedFiles holds when it runs; no copy of the
                    // selection is taken here.
                    new DeleteFilesTask().execute();

                }
            });
            builder.create().show();
        }
    }

    private void enterSelectionMode()
    {
        setSelectionMode(true);
    }

    /**
     * Rebuilds allFiles from the rows whose type equals the lock type's ordinal and whose folder
     * name matches. Columns are read by position, so the table's order must stay fileid, filepath,
     * foldername, filename, filesize. An exception is logged, and allFiles keeps whatever items
     * were added before it.
     */
    private void loadFilesFromDb()
    {
        allFiles.clear();
        SQLiteDatabase db = database.openHelper.getReadableDatabase();

        try {
            // The folder name goes through SharedState.escapeSql because it sits inside single
            // quotes in the statement text. The ordinal is an int and is appended as it is.
            Cursor cursor = db.rawQuery("select * from lockedfiles where type="+lockType.ordinal()+" and foldername='"+ SharedState.escapeSql(folderName)+"'", null);
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                do
                {
                    FileItem fileItem = new FileItem();
                    fileItem.setFileId(cursor.getString(0));
                    fileItem.setFilePath(cursor.getString(1));
                    fileItem.setFolderName(cursor.getString(2));
                    fileItem.setFileName(cursor.getString(3));
                    fileItem.setSize(cursor.getLong(4));
                    // Rows with an empty or null file name are skipped and never shown.
                    if(!TextUtils.isEmpty(cursor.getString(3)))
                    {
                        allFiles.add(fileItem);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("DB Error", ex.toString());

        }
    }

    /**
     * Handles a tap. In selection mode it flips the item's flag, its tick icon and its membership
     * in selectedFiles directly, without a rebind. Otherwise images open in ImageViewerActivity at
     * the tapped position, and every other type is copied and opened through OpenFileTask.
     */
    private void onItemClicked(final FileItem selectedFile, final ImageView selectIcon, final int position)
    {
        if(selectionMode) {
            if (selectedFile.isSelected()) {
                selectedFile.setSelected(false);
                selectIcon.setImageResource(R.drawable.untic);
                selectedFiles.remove(selectedFile);
                updateTitle();
            } else {
                selectedFile.setSelected(true);
                selectIcon.setImageResource(R.drawable.tic);
                selectedFiles.add(selectedFile);
                updateTitle();
            }
        }
        else
        {
            if(lockType == LockType.IMAGES)
            {
                finishOnPause = false;
                Intent intent = new Intent(this, ImageViewerActivity.class);
                // The viewer gets the whole list through the shared static field rather than the
                // intent, and position indexes into that list.
                SharedState.fileList= allFiles;
                intent.putStringArrayListExtra("all_folders", folderNames);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);
            }
            else
            {
                new OpenFileTask().execute(selectedFile);
            }
        }
    }

    /**
     * A long press outside selection mode enters it and selects the pressed item. Inside selection
     * mode it changes nothing here.
     */
    private void onItemLongClicked(FileItem selectedFile, ImageView selectIcon)
    {
        if(!selectionMode)
        {
            enterSelectionMode();
            selectIcon.setVisibility(View.VISIBLE);
            selectedFile.setSelected(true);
            selectedFiles.add(selectedFile);
            updateTitle();
        }
    }

    /**
     * The choice depends on the menu item's current title. The English text Select all selects
     * every file; any other title clears them. The title then flips. Selecting all clears
     * selectedFiles first so that no item is added twice.
     */
    private void toggleSelectAll(MenuItem toggleSelectAllItem)
    {
        if(toggleSelectAllItem.getTitle().toString().equals("Select all"))
        {
            selectedFiles.clear();
            for (FileItem file : allFiles) {
                file.setSelected(true);
                selectedFiles.add(file);
            }
            toggleSelectAllItem.setTitle("Unselect all");
        }
        else
        {
            // Each file is removed by equals, one call per item, which drops every entry that also
            // appears in allFiles.
            for (FileItem file : allFiles) {
                file.setSelected(false);
                selectedFiles.remove(file);
            }
            toggleSelectAllItem.setTitle("Select all");
        }
        refreshAdapter();
        updateTitle();
    }

    /**
     * Switches both the menu and the bottom buttons between the two modes, then rebinds and
     * retitles. Before the options menu exists it does nothing, which is why onCreateOptionsMenu
     * calls it again. Leaving selection mode clears each item's flag and removes it from
     * selectedFiles.
     */
    private void setSelectionMode(boolean selectionMode)
    {
        if(editItem == null) {
            return;
        }

        if(selectionMode) {
            this.selectionMode = true;
            editItem.setVisible(false);
            slideshowItem.setVisible(false);
            doneItem.setVisible(false);
            renameItem.setVisible(false);

            selectAllItem.setVisible(true);
            cancelItem.setVisible(true);

            addFromPhoneButton.setVisibility(View.GONE);
            addFromCameraButton.setVisibility(View.GONE);

            shareButton.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.selectionMode = false;

            bottomLayout.setVisibility(View.VISIBLE);

            // Edit and slideshow need files to be present, and slideshow also needs the IMAGES
            // type. Rename stays visible either way, so an empty folder can still be renamed.
            if(allFiles.size()>0) {
                editItem.setVisible(true);
                if(lockType == LockType.IMAGES) {
                    slideshowItem.setVisible(true);
                }
                renameItem.setVisible(true);
            } else {
                editItem.setVisible(false);
                slideshowItem.setVisible(false);
                renameItem.setVisible(true);
            }

            selectAllItem.setVisible(false);
            cancelItem.setVisible(false);
            doneItem.setVisible(false);

            addFromPhoneButton.setVisibility(View.VISIBLE);
            addFromCameraButton.setVisibility(View.VISIBLE);

            shareButton.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);

            getSupportActionBar().setTitle(folderName);

            for (FileItem file : allFiles) {
                file.setSelected(false);
                selectedFiles.remove(file);
            }

        }
        refreshAdapter();
        updateTitle();
    }

    /**
     * Follows the same flow as delete. An empty selection or the access check ends it without a
     * dialog. Confirming starts UnlockFilesTask and keeps the next pause from closing the screen.
     */
    private void showUnlockConfirmation()
    {
        if(selectedFiles.size() > 0) {
            if (isAccessBlocked(selectedFiles.get(0))) return;
            String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), selectedFiles.size());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.unlock));
            builder.setMessage(message);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.unlock), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UnlockFilesTask().execute();
                    finishOnPause = false;
                }
            });
            builder.create().show();
        }
    }

    private void refreshAdapter() {
        // The adapter is created on the first non-empty load and reused afterwards. An empty list
        // also shows the placeholder text.
        if (allFiles != null && allFiles.size() > 0) {
            if (childListAdapter == null) {
                childListAdapter = new ChildListAdapter(this, allFiles, viewType);
                recyclerView.setAdapter(childListAdapter);
            } else {
                childListAdapter.setItems(allFiles);
                childListAdapter.notifyDataSetChanged();
            }

            noFilesText.setVisibility(View.GONE);
        } else {
            if (childListAdapter != null) {
                childListAdapter.notifyDataSetChanged();
            }
            noFilesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In selection mode the title counts the picks; for example, two picks format
     * no_of_items_selected with 2. With no picks it shows the select prompt. Outside selection
     * mode it shows the folder name.
     */
    private void updateTitle()
    {
        if(selectionMode) {
            if (selectedFiles.size() > 0)
                getSupportActionBar().setTitle(String.format(getString(R.string.no_of_items_selected), selectedFiles.size()));
            else
                getSupportActionBar().setTitle(getString(R.string.select_image));
        }
        else
        {
            getSupportActionBar().setTitle(folderName);
        }
    }

    /**
     * Starts the system camera writing straight into the locked directory, at lockedDir/<subfolder
     * from createFolderName>/<current millis>, with no extension on disk. Images use request code
     * 1123 and videos use 1122. onActivityResult stores the database row using the same static
     * values.
     */
    public void addFromCamreaClicked(View v){
        if(requestCameraPermissionIfNeeded())
            return;
        finishOnPause=false;

        capturedFileId=System.currentTimeMillis()+"";
        capturedFilePath = createFolderName();

        Uri out= Uri.fromFile(new File(SharedState.lockedDir+"/"+capturedFilePath+"/"+capturedFileId));

        if(lockType == LockType.IMAGES){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra( MediaStore.EXTRA_OUTPUT , out);
            startActivityForResult(intent,1123);
        }else{
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra( MediaStore.EXTRA_OUTPUT , out);
            startActivityForResult(intent,1122);
        }

    }

    /**
     * OTHER_FIELS files are picked through the file browser. With more than one storage path the
     * user chooses a storage first; otherwise browsing starts at phone_memory. Other types go to
     * FolderActivity. Each target gets the current folder and lock type, and the list reloads in
     * onStart on return.
     */
    public void addFromPhoneClicked(View v){
        if(lockType  == LockType.OTHER_FIELS) {

            if (StoragePaths.getStoragePaths(this).size() > 1) {
                finishOnPause = false;
                Intent intent = new Intent(this, StorageChooserActivity.class);
                intent.putExtra("lock_type", lockType);
                intent.putExtra("output_Folder", folderName);
                startActivityForResult(intent, 0);
            } else {
                finishOnPause = false;
                Intent intent = new Intent(this, FileViewerActivity.class);
                intent.putExtra("lock_type", lockType);
                intent.putExtra("output_Folder", folderName);
                intent.putExtra("rootPath", "phone_memory");
                startActivityForResult(intent, 0);
            }
        }else{
            finishOnPause = false;
            Intent intent = new Intent(this, FolderActivity.class);
            intent.putExtra("folder_name", folderName);
            intent.putExtra("lock_type", lockType);
            startActivityForResult(intent, 0);
        }
    }

    public void deleteClick(View v) {
        showDeleteConfirmation();
    }

    /**
     * Needs a selection and at least one other folder. Tapping a folder name moves each selected
     * row through database.moveFile, reloads the list and leaves selection mode.
     */
    public void moveButtonClick(View v)
    {
        if(selectedFiles.size()==0 || folderNames.size()<1)
        {
            return;
        }

        // The dialog items and the click index share this array, so the index maps straight to a
        // folder name.
        final CharSequence[] folderItems= folderNames.toArray(new CharSequence[folderNames.size()]);

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(ChildListHiddenActivity.this);
        choiceDialog.setTitle(getString(R.string.choose_folder));
        choiceDialog.setItems(folderItems,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                for (FileItem file : selectedFiles) {
                    database.moveFile(folderItems[index].toString(), file.getFileId(), "lockedfiles");
                }
                // The moved files leave allFiles, so leaving selection mode would not unselect them.
                selectedFiles.clear();
                loadFilesFromDb();
                refreshAdapter();
                setSelectionMode(false);
                Toast.makeText(ChildListHiddenActivity.this, R.string.successfully_moved, Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = choiceDialog.create();
        alertDialog.show();
    }

    /**
     * Request code 42 goes to the base class. Each camera result inserts a lockedfiles row and a
     * file-map entry for the captured file, naming it by its id plus .mp4 or .jpg and reading its
     * size from disk. A child that finishes with 1234 makes this screen finish with 1234 too, so
     * the close request passes up the stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1122 && resultCode == Activity.RESULT_OK) {

            ContentValues cv=new ContentValues();

            cv.put("fileid", capturedFileId);
            cv.put("filepath", capturedFilePath);
            cv.put("foldername", folderName);
            cv.put("filename", capturedFileId+".mp4");
            cv.put("type", LockType.VIDEOS.ordinal());
            cv.put("filesize", new File(SharedState.lockedDir+"/"+capturedFilePath+"/"+capturedFileId).length());

            database.insert(cv, "lockedfiles");

            // The file map is loaded, extended and saved back whole. The save must follow the add,
            // or the new entry is lost.
            HashMap<String, String> fileMap = LockerUtils.loadFileMap(this);
            LockerUtils.addFileEntry(fileMap, this,capturedFileId,capturedFileId+".mp4", LockType.VIDEOS.ordinal(), folderName);
            LockerUtils.saveFileMap(this, fileMap);

            loadFilesFromDb();
            refreshAdapter();

        } else if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            ContentValues cv=new ContentValues();

            cv.put("fileid", capturedFileId);
            cv.put("filepath", capturedFilePath);
            cv.put("foldername", folderName);
            cv.put("filename", capturedFileId + ".jpg");
            cv.put("filesize", new File(SharedState.lockedDir+"/"+capturedFilePath+"/"+capturedFileId).length());
            cv.put("type", LockType.IMAGES.ordinal());

            database.insert(cv, "lockedfiles");

            HashMap<String, String> fileMap = LockerUtils.loadFileMap(this);
            LockerUtils.addFileEntry(fileMap, this,capturedFileId,capturedFileId + ".jpg",LockType.IMAGES.ordinal(),folderName);
            LockerUtils.saveFileMap(this, fileMap);

            loadFilesFromDb();
            refreshAdapter();
        } else if(resultCode ==1234) {
            setResult(1234, new Intent());
            finish();
        }
    }

    /**
     * Back first leaves selection mode. Only outside selection mode does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if(selectionMode)
        {
            exitSelectionMode();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Reads lock_type, all_folders and folder_name from the intent. lockType and folderNames are
     * dereferenced here without checks, so those extras must be present. The camera button appears
     * only for IMAGES and VIDEOS.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_childlist_hidden_activity);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        recyclerView = findViewById(R.id.recyclerView);
        bottomLayout = findViewById(R.id.bottomLayout);
        unlockButton = findViewById(R.id.unlockimages_but);
        deleteButton = findViewById(R.id.delete_but);
        moveButton = findViewById(R.id.move_images_but);
        shareButton = findViewById(R.id.shareBut);
        addFromPhoneButton = findViewById(R.id.add_from_phone_but);
        addFromCameraButton = findViewById(R.id.add_from_camera_but);
        addFromCameraParent = findViewById(R.id.add_from_camera_parent);
        noFilesText = findViewById(R.id.imgNoFiles);

        FrameLayout adContainerView = findViewById(R.id.adView_container);
        AdManager.loadBanner(adContainerView, this);

        lockType = (LockType)getIntent().getSerializableExtra("lock_type");
        Logger.i("lockType :: " + lockType.ordinal() + " :: " + lockType.toString());
        viewType = GridHelper.setupGrid(this, recyclerView, lockType, false);

        folderNames = getIntent().getStringArrayListExtra("all_folders");
        folderName = getIntent().getStringExtra("folder_name");
        lockType = (LockType)getIntent().getSerializableExtra("lock_type");
        getSupportActionBar().setTitle(folderName);
        setupActionBar(getSupportActionBar());
        // Removes the current folder so it is not offered as a move target, and the rename check
        // then looks only at other folders.
        folderNames.remove(folderName);

        if (lockType == LockType.IMAGES || lockType == LockType.VIDEOS){
            addFromCameraParent.setVisibility(View.VISIBLE);
        }else{
            addFromCameraParent.setVisibility(View.GONE);
        }
        setButtonTooltips();
        // Whether an interstitial was shown decides the finishOnPause value set by the first
        // onResume.
        interstitialShown = AdManager.showInterstitial(this);
    }

    /**
     * Picks up the menu items that setSelectionMode toggles, then applies the normal-mode state
     * now that editItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_childlist_hidden_activity_menu, menu);
        editItem = menu.findItem(R.id.clh_edit);
        selectAllItem = menu.findItem(R.id.clh_selectall);
        cancelItem = menu.findItem(R.id.clh_cancel);
        slideshowItem = menu.findItem(R.id.clh_slideshow);
        doneItem = menu.findItem(R.id.clh_done);
        renameItem = menu.findItem(R.id.clh_rename);

        if(lockType == LockType.IMAGES) {
            slideshowItem.setVisible(true);
        }
        else {
            slideshowItem.setVisible(false);
        }

        setSelectionMode(false);

        return true;
    }

    /**
     * Every branch, including an unknown id, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.clh_edit: {
                enterSelectionMode();
                break;
            }
            case R.id.clh_selectall: {
                toggleSelectAll(item);
                break;
            }
            case R.id.clh_cancel:
            {
                exitSelectionMode();
                break;
            }
            case R.id.clh_slideshow:
            {
                // The slideshow receives the list through SharedState.fileList, the same way the
                // image viewer does.
                finishOnPause = false;
                Intent intent = new Intent(this, ImageSlideshowActivity.class);
                SharedState.fileList= allFiles;
                startActivityForResult(intent, 0);
                break;
            }
            // Opens a rename prompt filled with the current name, with the cursor placed at its
            // end.
            case R.id.clh_rename:
            {
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                input.setText(folderName);
                input.setSelection(folderName.length());

                new AlertDialog
                        .Builder(this)
                        .setTitle(getString(R.string.rename_album))
                        .setView(input)
                        .setPositiveButton(
                                getString(R.string.Ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String newFolderName = input.getText().toString();

                                        // An empty or all-space entry closes the dialog without any
                                        // change. The trimmed name is what gets checked and stored.
                                        if (newFolderName.trim().length() == 0) {
                                            return;
                                        }
                                        // The check is exact and case-sensitive on the trimmed
                                        // text. A duplicate shows a toast and changes nothing.
                                        if (folderNames.contains(newFolderName.trim())) {
                                            Toast.makeText(ChildListHiddenActivity.this, getString(R.string.folder_already_exists), Toast.LENGTH_LONG).show();
                                        } else {

                                            // The old name is passed plain: updateFolderName binds it
                                            // as a parameter, so it needs no quoting.
                                            database.updateFolderName(newFolderName.trim(), folderName, "lockedfiles", lockType);
                                            folderName = newFolderName.trim();
                                            getSupportActionBar().setTitle(folderName);
                                        }

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen for anything other than an own action closes it so the app locks again
        if(finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When showInterstitial returned true in onCreate, the first resume leaves the flag
        // false, so the next pause does not close the screen. Every later resume arms it again.
        finishOnPause = !interstitialShown;
        interstitialShown = false;
    }

    /**
     * Reloads from the database each time the screen becomes visible, which is how files added in
     * picker screens appear. It also drops any selection. onResume runs after this and may
     * overwrite finishOnPause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        finishOnPause = true;
        loadFilesFromDb();
        refreshAdapter();
        // If the menu is not created yet, this call does nothing and onCreateOptionsMenu repeats
        // it.
        setSelectionMode(false);
        // Cleared after setSelectionMode, because that method only removes entries that equal
        // items in the freshly loaded allFiles.
        selectedFiles.clear();
    }

    /**
     * Nothing happens when the selection is empty.
     */
    public void shareButClicked(View view) {

        if(selectedFiles.size()!=0){
            new ShareFilesTask().execute();
        }
    }

    public void unLockButtonClick(View v) {
        showUnlockConfirmation();
    }

    /**
     * Binds each FileItem either as a tile (view type 0) or as a row with its name and formatted
     * size. Both forms show the tick icon in selection mode and send taps to the activity's
     * handlers along with the bound position.
     */
    class ChildListAdapter extends ItemListAdapter {
        public ChildListAdapter(Activity context, ArrayList<FileItem> items, int viewType) {
            super(context, items, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final FileItem item = items.get(position);
            if (getItemViewType(position) == 0) {
                final FolderViewHolder tile = (FolderViewHolder) holder;

                // Image tiles hide their label; tiles of other types show it.
                if (lockType == LockType.IMAGES) {
                    tile.labelText.setVisibility(View.GONE);
                } else {
                    tile.labelText.setVisibility(View.VISIBLE);
                }
                loadThumbnail(getFilePath(item), lockType.ordinal(), tile.thumbnail);

                if (selectionMode)
                {
                    tile.selectIcon.setVisibility(View.VISIBLE);

                    if (item.isSelected())
                        tile.selectIcon.setImageResource(R.drawable.tic);
                    else
                        tile.selectIcon.setImageResource(R.drawable.untic);
                }
                else
                {
                    tile.selectIcon.setVisibility(View.GONE);
                }

                tile.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(item, tile.selectIcon, position);
                    }
                });

                tile.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClicked(item, tile.selectIcon);
                        return false;
                    }
                });
            } else {
                final ItemViewHolder row = (ItemViewHolder) holder;
                row.nameText.setText(item.getFileName());
                row.sizeText.setText(Formatter.formatFileSize(ChildListHiddenActivity.this, item.getSize()));
                // Music rows get a loaded thumbnail. OTHER_FIELS rows go through loadIcon with the
                // path and the mime icon. Other types show only the mime icon. The icon is looked
                // up once per item and cached on it, with -1 meaning it has not been looked up
                // yet.
                if(lockType == LockType.MUSICS) {
                    loadThumbnail(getFilePath(item), lockType.ordinal(), row.thumbnail);
                } else if(lockType == LockType.OTHER_FIELS){

                    if(item.getIconRes() == -1)
                    {
                        item.setIconRes(MimeTypes.getIconRes(item.getFileName()));
                    }
                    loadIcon(getFilePath(item), item.getIconRes(), row.thumbnail);

                } else {
                    if(item.getIconRes() == -1)
                    {
                        item.setIconRes(MimeTypes.getIconRes(item.getFileName()));
                    }
                    row.thumbnail.setImageResource(item.getIconRes());
                }

                if (selectionMode)
                {
                    row.selectIcon.setVisibility(View.VISIBLE);

                    if (item.isSelected())
                        row.selectIcon.setImageResource(R.drawable.tic);
                    else
                        row.selectIcon.setImageResource(R.drawable.untic);
                }
                else
                {
                    row.selectIcon.setVisibility(View.GONE);
                }

                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(item, row.selectIcon, position);
                    }
                });

                row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClicked(item, row.selectIcon);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Builds share URIs for the selection off the main thread, then opens a chooser for them once
     * the wait dialog has closed.
     */
    private class ShareFilesTask extends AsyncTask<Void, Void, ArrayList<Uri>>
    {
        private LoadingDialog waitDialog;

        @Override
        protected ArrayList<Uri> doInBackground(Void... args) {
            return buildShareUris(selectedFiles);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            waitDialog = new LoadingDialog(ChildListHiddenActivity.this);
            waitDialog.setOwnerActivity(ChildListHiddenActivity.this);
            waitDialog.showLoading();
            waitDialog.setTitleText("Please wait...");
            waitDialog.setStatusText("Preparing");
        }

        @Override
        protected void onPostExecute(final ArrayList<Uri> files) {
            super.onPostExecute(files);

            if(waitDialog != null)
            {
                waitDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        shareFiles(files);
                    }
                });
            }
            else
            {
                shareFiles(files);
            }
        }

        /**
         * Sends every URI in one ACTION_SEND_MULTIPLE with a wildcard type, so mixed kinds of file
         * are accepted. The chooser counts as an own launch, so the pause it causes must not close
         * the screen.
         */
        private void shareFiles(ArrayList<Uri> files)
        {
            finishOnPause = false;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            sendIntent.setType("*/*");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }
    }

    /**
     * Unlocks the selection in the background. Each message the helper reports through
     * ProgressListener goes through publishProgress to the main thread and becomes the wait
     * dialog's status text.
     */
    private class UnlockFilesTask extends AsyncTask<Void, String, Void>
    {
        private LoadingDialog waitDialog;

        @Override
        protected Void doInBackground(Void... args) {
            unlockFiles(selectedFiles, new ProgressListener() {
                @Override
                public void onProgress(String message)
                {
                    publishProgress(message);
                }
            });

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            if(waitDialog != null)
            {
                waitDialog.setStatusText(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            waitDialog = new LoadingDialog(ChildListHiddenActivity.this);
            waitDialog.setOwnerActivity(ChildListHiddenActivity.this);
            waitDialog.showLoading();
            waitDialog.setTitleText("Please wait...");
            waitDialog.setStatusText("Preparing");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(waitDialog != null)
            {
                waitDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        onUnlockFinished();
                    }
                });
            }
            else
            {
                onUnlockFinished();
            }
        }

        /**
         * Runs on the main thread after the dialog closes. selectedFiles is cleared before the
         * reload because the reload builds new FileItem objects, and setSelectionMode only removes
         * entries that match allFiles.
         */
        private void onUnlockFinished()
        {
            Toast.makeText(ChildListHiddenActivity.this, getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            selectedFiles.clear();
            loadFilesFromDb();
            refreshAdapter();
            setSelectionMode(false);
        }
    }

    /**
     * Has the same structure as the unlock task, but passes the lock type to deleteFiles along
     * with the selection.
     */
    private class DeleteFilesTask extends AsyncTask<Void, String, Void>
    {
        private LoadingDialog waitDialog;

        @Override
        protected Void doInBackground(Void... args) {
            deleteFiles(selectedFiles, lockType, new ProgressListener() {
                @Override
                public void onProgress(String message) {
                    publishProgress(message);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(waitDialog != null)
            {
                waitDialog.setStatusText(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            waitDialog = new LoadingDialog(ChildListHiddenActivity.this);
            waitDialog.setOwnerActivity(ChildListHiddenActivity.this);
            waitDialog.showLoading();
            waitDialog.setTitleText("Please wait...");
            waitDialog.setStatusText("Preparing");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(waitDialog != null)
            {
                waitDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        onDeleteFinished();
                    }
                });
            }
            else
            {
                onDeleteFinished();
            }
        }

        /**
         * Uses the same closing steps as after an unlock: toast, clear the selection, reload, then
         * leave selection mode.
         */
        private void onDeleteFinished()
        {
            Toast.makeText(ChildListHiddenActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            selectedFiles.clear();
            loadFilesFromDb();
            refreshAdapter();
            setSelectionMode(false);
        }
    }

    /**
     * Copies the chosen file into SharedState.tempDir under its display name, then hands that copy
     * to MimeTypes.open. The copy runs only when the temp directory exists or can be created, but
     * the output path is returned in either case.
     */
    private class OpenFileTask extends AsyncTask<FileItem, Void, String>
    {
        private ProgressDialog progressDialog;


        @Override
        protected String doInBackground(FileItem... args) {
            FileItem fileItem = args[0];

            File appDirectory = new File(SharedState.tempDir);
            String outputPath= SharedState.tempDir+"/"+fileItem.getFileName();

            // Copy the file to a readable directory before opening it in another app
            if (appDirectory.mkdirs() || appDirectory.isDirectory()) {
                FileDeleter.copyTo(getFilePath(fileItem), SharedState.tempDir+"/"+fileItem.getFileName());
            }
            return outputPath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            if(progressDialog!=null)
            {
                progressDialog.dismiss();
            }
            // Opening the file in another app pauses this screen, and clearing the flag keeps that
            // pause from closing it.
            finishOnPause=false;
            MimeTypes.open(ChildListHiddenActivity.this, filePath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows during the copy and is dismissed before the file is opened.
            progressDialog = ProgressDialog.show(ChildListHiddenActivity.this, null, getString(R.string.loading));
        }
    }

}
