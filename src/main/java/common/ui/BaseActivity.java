/*
 * onCreate opens the preferences and LockerDatabase, and the finishOnPause flag decides at each
 * pause whether the app was left. Every batch operation follows one pattern: load the file map
 * from LockerUtils once, run a per-file method that moves the file on disk and updates the
 * lockedfiles or trashtable rows and the map, then save the map once. Files on removable storage
 * rely on a persisted document-tree grant, which isAccessBlocked asks for and deleteWithGrant
 * uses. Thumbnails choose a Picasso request handler by putting the handler's Uri scheme on the
 * request.
 */
package common.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.midatec.filelocker.R;

import app.util.AppUtilsKt;
import common.data.LockerDatabase;
import common.data.SharedState;
import common.helper.LockerUtils;
import common.helper.MimeTypes;
import common.image.FileRequestHandler;
import common.image.MediaRequestHandler;
import common.image.StreamRequestHandler;
import common.model.FileItem;
import common.model.LockType;
import common.util.FileDeleter;
import common.util.StoragePaths;
import kk.gallerylock.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of every screen. It holds the preferences and the database, closes the screen when the app
 * is left (result 1234, which each screen below passes up), and does the work on locked files:
 * locking, unlocking, moving to the recycle bin, sharing and showing thumbnails.
 * <p>
 * The file methods touch only files and the database, so they may run on a background thread;
 * loadThumbnail and loadIcon must run on the main thread.
 */
public class BaseActivity extends AppCompatActivity {

    /** Request code of the storage grant asked for by isAccessBlocked. */
    private static final int REQUEST_STORAGE_GRANT = 42;

    /** Icon shown for each LockType ordinal when no thumbnail can be made. */
    protected static final int[] TYPE_ICONS = {R.drawable.ic_image, R.drawable.ic_video,
            R.drawable.ic_music, R.drawable.ic_file};

    /** Last file id handed out, so ids made in the same millisecond still differ. */
    private static long lastFileId;

    /**
     * Set in onCreate; null before it.
     */
    public SharedPreferences prefs;
    /**
     * Opened in onCreate. Every locking, unlocking and recycle-bin method writes through it, so
     * none of them can run earlier.
     */
    public LockerDatabase database;

    /**
     * When set, the next pause closes this screen with result 1234: the app was left. onResume
     * sets it; a screen clears it right before it starts one of its own screens, and finish()
     * clears it, since a screen that closes itself is not leaving the app.
     */
    public boolean finishOnPause = true;

    /** Callback of the screen started by launchForResult, until its result comes back. */
    private ActivityResultCallback<ActivityResult> pendingResultCallback;

    /** Registered with the activity before it starts, as the result API requires. */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The callback is cleared before it runs, so a callback that itself calls
                    // launchForResult keeps the new callback.
                    ActivityResultCallback<ActivityResult> callback = pendingResultCallback;
                    pendingResultCallback = null;
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                }
            });

    /**
     * The batch methods call this once per file, on whatever thread is running the batch.
     */
    public interface ProgressListener {
        void onProgress(String message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = new LockerDatabase(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while finishing, because a screen that is closing is not leaving the app.
        if (!isFinishing()) {
            finishOnPause = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A screen already closing is not leaving the app, even when it closed without passing
        // through finish() below (back, finishAndRemoveTask); screens check the flag after this.
        if (isFinishing()) {
            finishOnPause = false;
        }
        // A pause no own screen asked for means the app was left: close, and let the screens
        // below close too.
        if (finishOnPause) {
            // The screen below gets 1234 in onActivityResult, which repeats these two steps, so
            // the stack closes one screen at a time.
            setResult(1234);
            finish();
        }
    }

    @Override
    public void finish() {
        // Cleared first, so the pause that follows this finish does not set result 1234 again.
        finishOnPause = false;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant asked for by isAccessBlocked arrives here rather than through resultLauncher,
        // because it was started with startActivityForResult.
        if (requestCode == REQUEST_STORAGE_GRANT) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    // Persisting the read and write grant keeps the tree in
                    // getPersistedUriPermissions, which is where findTreeGrant looks for it on
                    // later calls.
                    getContentResolver().takePersistableUriPermission(data.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException e) {
                    // The grant is then not kept, so the next isAccessBlocked call asks the user
                    // again.
                    e.printStackTrace();
                }
            }
        } else if (resultCode == 1234) {
            // Any request code other than 42 that comes back with 1234 means a screen above closed
            // because the app was left.
            setResult(1234);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * What back does on this screen; screens that need their own back override this (or
     * onBackPressed) and call up to it to close.
     */
    public void handleBackPressed() {
        // Goes to the platform's back handling directly; calling onBackPressed here would loop
        // back into this method.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that setupActionBar shows acts as back.
        if (item.getItemId() == android.R.id.home) {
            // Goes through onBackPressed, so a screen's own back handling also applies to the
            // arrow.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the up arrow on the screen's action bar. */
    public void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public String titleFor(LockType type) {
        // A null type throws NullPointerException at this switch. OTHER_FIELS falls to default.
        switch (type) {
            case IMAGES:
                return "Images";
            case VIDEOS:
                return "Videos";
            case MUSICS:
                return "Music";
            default:
                return "Other files";
        }
    }

    /** Full path of a locked file: lockedDir/subfolder/fileId. */
    public String getFilePath(FileItem item) {
        // filePath must be the subfolder, not a full path. For example, lockedDir L, subfolder D
        // and id 5 give "L/D/5".
        return SharedState.lockedDir + "/" + item.getFilePath() + "/" + item.getFileId();
    }

    /**
     * Makes the subfolder of lockedDir new locked files go into (one per day) and returns its
     * name, which is stored as the file's filepath.
     */
    public String createFolderName() {
        // Locale.US keeps ASCII digits in any device language, so the folder names are the same in
        // every locale.
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Making a folder that already exists does nothing, so calling this for every file is
        // harmless.
        new File(SharedState.lockedDir, name).mkdirs();
        return name;
    }

    /** A new id for a locked file: the current time in milliseconds, unique in this process. */
    private static synchronized String newFileId() {
        // Two calls in millisecond 1000 return 1000 and 1001, and a later call at 1001 returns
        // 1002. Ids therefore only grow within the process, and synchronized keeps concurrent
        // callers from getting the same id.
        lastFileId = Math.max(System.currentTimeMillis(), lastFileId + 1);
        return String.valueOf(lastFileId);
    }

    /** Starts a screen and hands its result to the callback (one screen at a time). */
    public void launchForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        // Only one callback is kept. A second launch before the first result replaces it, and the
        // first result then goes to the second callback.
        pendingResultCallback = callback;
        resultLauncher.launch(intent);
    }

    /** Closes this screen with the result code for the screen below. */
    public void finishWithCode(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /** Closes this screen on purpose (no 1234). */
    public void finishScreen() {
        finish();
    }

    // ====== Storage grant ======

    public boolean isAccessBlocked(FileItem item) {
        String path = item.getFilePath();
        // Without a path there is nothing to check, so access counts as allowed.
        if (path == null) {
            return false;
        }
        // A device file carries its full path, a locked file only its subfolder.
        return isAccessBlocked(path.startsWith("/") ? path : getFilePath(item));
    }

    /**
     * True when the path lies on a removable volume (not phone memory) that the app may not
     * write to: then it asks the user for that volume (request 42) and the caller stops.
     */
    public boolean isAccessBlocked(String path) {
        // Before Lollipop there is no document-tree grant to ask for, so this check always passes.
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String root = removableRootOf(path);
        // Phone memory and paths outside every known volume need no grant, and neither does a
        // volume whose tree is already granted.
        if (root == null || findTreeGrant(path, root) != null) {
            return false;
        }
        // The picker belongs to this app's flow, so its pause must not close this screen.
        finishOnPause = false;
        Toast.makeText(this, "Choose the SD card and allow access", Toast.LENGTH_LONG).show();
        try {
            // The result arrives in onActivityResult under REQUEST_STORAGE_GRANT. The caller has
            // already stopped, so nothing resumes by itself after the grant.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_STORAGE_GRANT);
        } catch (ActivityNotFoundException e) {
            // No folder picker on this device: try without the grant.
            finishOnPause = true;
            return false;
        }
        return true;
    }

    /** The removable storage root holding the path, or null for phone memory and other places. */
    private String removableRootOf(String path) {
        String phone = StoragePaths.getPhoneMemoryPath();
        // Phone memory is checked first so it stays excluded even when StoragePaths also lists it.
        // The "/" suffix stops a root "/a/b" from matching "/a/bc".
        if (path.equals(phone) || path.startsWith(phone + "/")) {
            return null;
        }
        // The first listed root that holds the path is used.
        for (String root : StoragePaths.getStoragePaths(this)) {
            if (!root.equals(phone) && (path.equals(root) || path.startsWith(root + "/"))) {
                return root;
            }
        }
        return null;
    }

    /** The persisted writable tree that covers the path on this volume root, or null. */
    private Uri findTreeGrant(String path, String root) {
        // The volume id is taken as the last part of the root, so root "/storage/V" gives "V".
        String volume = new File(root).getName();
        // This is the path below the root without its leading slash: "/storage/V/DCIM/a.jpg" gives
        // "DCIM/a.jpg", and the root itself gives "".
        String relative = path.length() > root.length() ? path.substring(root.length() + 1) : "";
        for (UriPermission permission : getContentResolver().getPersistedUriPermissions()) {
            // Read-only grants cannot write or delete, so they are skipped.
            if (!permission.isWritePermission()) {
                continue;
            }
            String treeId;
            try {
                // A Uri that is not a tree Uri throws here and is skipped.
                treeId = DocumentsContract.getTreeDocumentId(permission.getUri());
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Tree ids read "<volume>:<folder inside it>", the folder empty for the whole volume.
            int colon = treeId.indexOf(':');
            String treeVolume = colon < 0 ? treeId : treeId.substring(0, colon);
            String treeFolder = colon < 0 ? "" : treeId.substring(colon + 1);
            // A grant matches on the same volume when its folder is the whole volume, the path's
            // own folder or a folder above it. For example, tree "V:DCIM" covers "DCIM/a.jpg" but
            // not "DCIMX/a.jpg".
            if (treeVolume.equals(volume) && (treeFolder.isEmpty() || relative.equals(treeFolder)
                    || relative.startsWith(treeFolder + "/"))) {
                return permission.getUri();
            }
        }
        return null;
    }

    /** Deletes a file on a removable volume through the granted tree; false when it cannot. */
    private boolean deleteWithGrant(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String path = file.getAbsolutePath();
        String root = removableRootOf(path);
        Uri tree = root == null ? null : findTreeGrant(path, root);
        if (tree == null) {
            return false;
        }
        // The document id follows the tree id format: root "/storage/V" and path
        // "/storage/V/DCIM/a.jpg" give "V:DCIM/a.jpg".
        String documentId = new File(root).getName() + ":" + path.substring(root.length() + 1);
        try {
            Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
            return DocumentsContract.deleteDocument(getContentResolver(), document);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Moves a file, copying it when a rename cannot (another volume). */
    private boolean moveFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null) {
            // The target's folder has to exist before either the rename or the copy can succeed.
            parent.mkdirs();
        }
        // A rename works only within one volume. Across volumes it fails, and the copy below runs
        // instead.
        if (source.renameTo(target)) {
            return true;
        }
        // A failed copy is removed so no partial file is left at the target; the source is left
        // untouched.
        if (!source.isFile() || !FileDeleter.copyTo(source.getPath(), target.getPath())) {
            target.delete();
            return false;
        }
        // The copy is in place; an original on a card without a grant stays behind.
        if (!source.delete()) {
            deleteWithGrant(source);
        }
        return true;
    }

    // ====== Locking ======

    /** Locks the files into the album folderName, then saves the file map once. */
    public void lockFiles(ArrayList<FileItem> files, String folderName, LockType type,
                          ProgressListener listener) {
        // The map is loaded once and shared by every lockFile call, so the single save below
        // writes all the new entries.
        HashMap<String, String> map = LockerUtils.loadFileMap(this);
        int total = files.size();
        for (int i = 0; i < total; i++) {
            if (listener != null) {
                // The 1-based position and the total go into locking_items, so progress reads 1 of
                // n through n of n.
                listener.onProgress(String.format(getString(R.string.locking_items), i + 1, total));
            }
            // A file that cannot be moved is reported through the listener and skipped; the loop
            // carries on.
            lockFile(files.get(i), folderName, type, map, listener);
        }
        LockerUtils.saveFileMap(this, map);
    }

    /**
     * Moves one device file (its filePath is the full path) into lockedDir under a new id, adds
     * its lockedfiles row and map entry, and drops it from the media store. The caller saves the
     * map.
     */
    public void lockFile(FileItem item, String folderName, LockType type,
                         HashMap<String, String> map, ProgressListener listener) {
        File source = new File(item.getFilePath());
        // The id is taken before the move, so a failed move only wastes an id.
        String fileId = newFileId();
        // Worked out again for each file, so a batch that runs past midnight splits across two day
        // folders.
        String subfolder = createFolderName();
        File target = new File(SharedState.lockedDir + "/" + subfolder + "/" + fileId);
        // On failure nothing is written to the database or the map.
        if (!moveFile(source, target)) {
            if (listener != null) {
                listener.onProgress("Could not lock " + item.getFileName());
            }
            return;
        }

        ContentValues values = new ContentValues();
        values.put("fileid", fileId);
        // Only the subfolder is stored; getFilePath rebuilds the full path from lockedDir.
        values.put("filepath", subfolder);
        values.put("foldername", folderName);
        values.put("filename", item.getFileName());
        // The size is read from the moved file, because the source no longer exists.
        values.put("filesize", target.length());
        values.put("type", type.ordinal());
        database.insert(values, "lockedfiles");

        // A null map skips the map entry.
        if (map != null) {
            LockerUtils.addFileEntry(map, this, fileId, item.getFileName(), type.ordinal(), folderName);
        }
        AppUtilsKt.deleteMediaFile(this, source.getAbsolutePath());
    }

    /** Unlocks the files, then saves the file map once. */
    public void unlockFiles(ArrayList<FileItem> files, ProgressListener listener) {
        // Same single load and save as lockFiles. A file that fails to unlock keeps its row and
        // map entry.
        HashMap<String, String> map = LockerUtils.loadFileMap(this);
        int total = files.size();
        for (int i = 0; i < total; i++) {
            if (listener != null) {
                listener.onProgress("Unlocking " + (i + 1) + "/" + total);
            }
            unlockFile(files.get(i), map);
        }
        LockerUtils.saveFileMap(this, map);
    }

    /**
     * Moves a locked file back out, under its real name, into phone memory/<album name>, then
     * removes its row and map entry and adds it to the media store. The caller saves the map.
     *
     * @return false when the file could not be moved; nothing is changed then
     */
    public boolean unlockFile(FileItem item, HashMap<String, String> map) {
        File source = new File(getFilePath(item));
        // Slashes become underscores so the album stays one folder, so "a/b" becomes "a_b". A null
        // or blank name falls back to "Unlocked".
        String album = item.getFolderName() == null ? "" : item.getFolderName().replace('/', '_').trim();
        File folder = new File(StoragePaths.getPhoneMemoryPath(), album.isEmpty() ? "Unlocked" : album);
        // An item with no real name comes back under its id.
        File target = freeFile(folder, item.getFileName() == null ? item.getFileId() : item.getFileName());
        // A missing locked file returns false before anything is moved or changed.
        if (!source.isFile() || !moveFile(source, target)) {
            return false;
        }
        // The row and map entry are removed only after the move, so a failure leaves the file
        // listed as locked.
        database.deleteById("lockedfiles", item.getFileId());
        if (map != null) {
            map.remove(item.getFileId());
        }
        AppUtilsKt.scanMediaFile(this, target.getAbsolutePath());
        return true;
    }

    /** A file of this name in the folder that does not exist yet: "a.jpg", "a (1).jpg", ... */
    private static File freeFile(File folder, String name) {
        File file = new File(folder, name);
        // dot > 0 keeps a leading-dot name whole, so ".nomedia" becomes ".nomedia (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // Counts up until a free name is found. With "a.jpg" and "a (1).jpg" both taken, it
        // returns "a (2).jpg".
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + " (" + i + ")" + extension);
        }
        return file;
    }

    // ====== Recycle bin ======

    /** Moves the files to the recycle bin, then saves the file map once. */
    public void deleteFiles(ArrayList<FileItem> files, LockType type, ProgressListener listener) {
        // Same single load and save as lockFiles.
        HashMap<String, String> map = LockerUtils.loadFileMap(this);
        int total = files.size();
        for (int i = 0; i < total; i++) {
            if (listener != null) {
                listener.onProgress(String.format(getString(R.string.deleting_items), i + 1, total));
            }
            deleteLockedFile(files.get(i), type, map);
        }
        LockerUtils.saveFileMap(this, map);
    }

    /**
     * Moves a locked file's row from lockedfiles to trashtable and drops its map entry; the file
     * stays on disk so the recycle bin can restore it. The row is built from the item, so it works
     * after the album's rows are gone. The caller saves the map.
     */
    public void deleteLockedFile(FileItem item, LockType type, HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        values.put("fileid", item.getFileId());
        // filepath stays the subfolder, so the recycle bin can rebuild the path on disk with
        // getFilePath.
        values.put("filepath", item.getFilePath());
        values.put("foldername", item.getFolderName());
        values.put("filename", item.getFileName());
        // The size comes from the item as it was listed, not from the file on disk.
        values.put("filesize", item.getSize());
        // The caller's type is stored, not item.getType().
        values.put("type", type.ordinal());
        // The insert comes before the delete: if the delete fails, the file sits in both tables
        // rather than in neither.
        database.insert(values, "trashtable");
        database.deleteById("lockedfiles", item.getFileId());
        if (map != null) {
            map.remove(item.getFileId());
        }
    }

    // ====== Sharing ======

    public ArrayList<Uri> buildShareUris(ArrayList<FileItem> files) {
        // Items whose copy fails are left out, so the list can be shorter than files.
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileItem item : files) {
            collectShareUris(item, uris);
        }
        return uris;
    }

    /** Copies a locked file into tempDir under its real name and adds that copy's Uri. */
    public void collectShareUris(FileItem item, ArrayList<Uri> uris) {
        // tempDir is created on every call if it is missing; an existing folder is left as it is.
        File folder = new File(SharedState.tempDir);
        folder.mkdirs();
        // The copy takes the real name so the receiving app sees it; without one, the id is used.
        File copy = new File(folder, item.getFileName() == null ? item.getFileId() : item.getFileName());
        if (FileDeleter.copyTo(getFilePath(item), copy.getPath())) {
            uris.add(Uri.fromFile(copy));
        }
    }

    // ====== Thumbnails ======

    /**
     * Shows the picture of a file: a picture, a video frame or a music cover for those types
     * (fileType is the LockType ordinal), an icon for other files and folders.
     */
    public void loadThumbnail(String path, int fileType, ImageView view) {
        String scheme;
        // Each type maps to the scheme that its request handler accepts in canHandleRequest, and
        // that scheme is how Picasso picks the handler.
        if (fileType == LockType.IMAGES.ordinal()) {
            scheme = FileRequestHandler.SCHEME;
        } else if (fileType == LockType.VIDEOS.ordinal()) {
            scheme = StreamRequestHandler.SCHEME;
        } else if (fileType == LockType.MUSICS.ordinal()) {
            scheme = MediaRequestHandler.SCHEME;
        } else {
            // Passing -1 makes loadIcon pick the icon from the path.
            loadIcon(path, -1, view);
            return;
        }
        // Without a path there is nothing to load, so the type's icon is shown at once. fileType
        // here is 0 to 2, a valid TYPE_ICONS index.
        if (path == null) {
            loadIcon(null, TYPE_ICONS[fileType], view);
            return;
        }
        Uri uri = new Uri.Builder().scheme(scheme).path(path).build();
        // fit() makes Picasso wait for the view to be laid out. The type icon is shown when the
        // handler throws.
        MyApplication.picasso.load(uri)
                .placeholder(R.drawable.placeholder)
                .error(TYPE_ICONS[fileType])
                .fit()
                .centerCrop()
                .into(view);
    }

    /**
     * Shows an icon: iconRes, or when that is unset (-1) the folder icon for a folder and the
     * icon of the file's type otherwise.
     */
    public void loadIcon(String path, int iconRes, ImageView view) {
        // Cancels any thumbnail still loading into this reused view, which would otherwise replace
        // the icon later.
        MyApplication.picasso.cancelRequest(view);
        // Any value up to 0 counts as unset, not only -1.
        if (iconRes <= 0) {
            if (path == null) {
                iconRes = R.drawable.ic_file;
            } else if (new File(path).isDirectory()) {
                iconRes = R.drawable.placeholder_folder;
            } else {
                // MimeTypes picks the icon from the path.
                iconRes = MimeTypes.getIconRes(path);
            }
        }
        view.setImageResource(iconRes);
    }
}
