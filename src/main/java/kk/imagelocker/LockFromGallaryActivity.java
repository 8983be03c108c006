/*
 * Takes files shared into the app through a single or multiple send intent and locks the images
 * and videos among them under the folder name "From gallery". onCreate first reads which folders
 * are already recorded for each type and fills the extension lists. It then turns each shared URI
 * into a filesystem path and puts the path in the image list or the video list by its extension.
 * checkSelection picks the dialog to show, and confirming it starts LockTask. LockTask works
 * through both lists on a background thread and finishes the activity when it is done.
 */
package kk.imagelocker;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.model.FileItem;
import common.model.LockType;
import common.data.LockerDatabase;
import common.helper.LockerUtils;

import kk.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LockFromGallaryActivity extends BaseActivity {

    /**
     * Created in onCreate before either folder query runs. queryLockedFolders and LockTask both go
     * through it.
     */
    private LockerDatabase lockerDb;
    /**
     * Folder names already stored in lockedfiles, read once in onCreate. LockTask checks them for
     * "From gallery" so it inserts a folder row for a type only when none is recorded.
     */
    private ArrayList<String> lockedImageFolders, lockedVideoFolders;

    /**
     * Filled in onCreate before any path is classified. The image list holds each extension in
     * lower and upper case because isImageFile compares the raw suffix, while isVideoFile
     * lowercases the suffix first.
     */
    ArrayList<String> imageExtensions = new ArrayList<String>(), videoExtensions = new ArrayList<String>();
    /**
     * Paths accepted from the incoming intent. The video check runs only when the image check
     * fails, so a path lands in at most one list.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<String>(), selectedVideoPaths = new ArrayList<String>();
    /**
     * Set only by resolveFilePath when a provider returns no usable row or column. Only
     * checkSelection reads it.
     */
    private boolean unsupportedSource;

    /**
     * Returns the distinct folder names of the given type (its ordinal as a string). The list is
     * empty when nothing matches or the query throws.
     */
    private ArrayList<String> queryLockedFolders(String type) {
        ArrayList<String> folders = new ArrayList<>();
        SQLiteDatabase db = lockerDb.openHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select distinct foldername from lockedfiles where type=?", new String[]{type});
            // The do-while reads a row before it tests moveToNext, so this count check is what
            // keeps an empty result from being read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    folders.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
        return folders;
    }

    /**
     * A URI whose path already names an existing file, such as a file URI, is used as is.
     * Otherwise the content resolver is queried and the DATA column is read. If the query returns
     * a null cursor, the raw URI path is returned instead.
     */
    private String resolveFilePath(Uri uri) {
        if (new File(uri.getPath()).exists()) {
            return uri.getPath();
        }

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String filePath = "";

        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // getColumnIndex returns -1 when the provider has no DATA column, so this test guards
            // both a missing column and an empty result.
            if (cursor.moveToFirst() && idx != -1 && idx < cursor.getColumnCount()) {
                filePath = cursor.getString(idx);
            } else {
                // The provider has no row or no DATA column, so "" is returned. It has no dot, so
                // both classifiers reject it and it is never added. The flag only picks which
                // dialog checkSelection shows.
                unsupportedSource = true;
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * The part after the last dot is compared with exact case. "b.JPG" gives "JPG", which is
     * accepted, while "b.Jpg" gives "Jpg", which matches no entry.
     */
    private boolean isImageFile(String path) {
        return path.contains(".") && imageExtensions.contains(path.substring(path.lastIndexOf(".") + 1, path.length()));
    }

    /**
     * The suffix is lowercased first, so "clip.MP4" gives "mp4" and matches. "/x.y/file" has its
     * only dot in a folder name, so its suffix is "y/file", which matches nothing.
     */
    private boolean isVideoFile(String path) {
        return path.contains(".") && videoExtensions.contains(path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase());
    }

    /**
     * The dialog can't be cancelled by touching outside it, so the user has to pick a button.
     * Cancel finishes the activity with nothing locked. The count covers both lists: two images
     * and one video show 3.
     */
    private void showLockConfirmation() {
        int totalFiles = selectedImagePaths.size() + selectedVideoPaths.size();
        String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock), totalFiles);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lock));
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.lock), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the first selected path is passed to isAccessBlocked, with images
                // checked before videos. If it returns true, no lock task starts.
                String path = selectedImagePaths.size() > 0
                        ? selectedImagePaths.get(0)
                        : selectedVideoPaths.size() > 0 ? selectedVideoPaths.get(0) : "";
                if (isAccessBlocked(path)) {
                    return;
                }
                // The task runs the locking off the main thread and finishes the activity itself
                // when it completes.
                new LockTask().execute();
            }
        });
        builder.create().show();
    }

    /**
     * Any selection brings up the lock confirmation. With no selection, the dialog depends on
     * unsupportedSource. A shared "notes.txt" resolves to a path but matches neither list, and the
     * flag stays false, so the no-file message appears. Both message dialogs finish the activity
     * on OK.
     */
    public void checkSelection() {
        if (selectedImagePaths.size() > 0 || selectedVideoPaths.size() > 0) {
            showLockConfirmation();
        } else if (unsupportedSource) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lock));
            builder.setMessage(R.string.this_gallery_not_supported_for_this);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lock));
            builder.setMessage(R.string.there_are_no_image_file_selected);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_from_gallary_activity);

        lockerDb = new LockerDatabase(this);
        // The type ordinal goes in as a string query argument. Both lists have to exist before
        // LockTask can run.
        lockedImageFolders = queryLockedFolders(LockType.IMAGES.ordinal() + "");
        lockedVideoFolders = queryLockedFolders(LockType.VIDEOS.ordinal() + "");

        imageExtensions.add("jpg");
        imageExtensions.add("JPG");
        imageExtensions.add("png");
        imageExtensions.add("PNG");
        imageExtensions.add("jpeg");
        imageExtensions.add("JPEG");
        videoExtensions.add("mp4");
        videoExtensions.add("3gp");
        videoExtensions.add("flv");
        videoExtensions.add("m4v");
        videoExtensions.add("avi");
        videoExtensions.add("wmv");
        videoExtensions.add("mkv");
        videoExtensions.add("mpeg");
        videoExtensions.add("vob");
        videoExtensions.add("mov");
        videoExtensions.add("mpeg4");
        videoExtensions.add("divx");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Any exception while reading the intent or resolving URIs, such as a provider refusing
        // the query, ends in the catch below, which shows the unsupported-gallery dialog.
        try {

            // A single share carries one URI in EXTRA_STREAM.
            if (Intent.ACTION_SEND.equals(action)) {
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (fileUri != null) {
                    String filePath = resolveFilePath(fileUri);
                    if (filePath != null) {
                        if (isImageFile(filePath)) {
                            selectedImagePaths.add(filePath);
                        } else if (isVideoFile(filePath)) {
                            selectedVideoPaths.add(filePath);
                        }
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (fileUris != null) {
                    for (Uri uri : fileUris) {
                        String filePath = resolveFilePath(uri);
                        if (filePath != null) {
                            if (isImageFile(filePath)) {
                                selectedImagePaths.add(filePath);
                            } else if (isVideoFile(filePath)) {
                                selectedVideoPaths.add(filePath);
                            }
                        }
                    }
                }
            }
            // Reached for any action, including ones that are neither send form. In that case both
            // lists are empty and the no-file dialog appears.
            checkSelection();

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lock));
            builder.setMessage(R.string.this_gallery_not_supported_for_this);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * onPreExecute shows the loading dialog on the UI thread. doInBackground locks the files and
     * publishes progress text. onPostExecute finishes the activity once the dialog has been
     * dismissed.
     */
    class LockTask extends AsyncTask<Void, String, Void> {

        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(LockFromGallaryActivity.this);
            progressDialog.setOwnerActivity(LockFromGallaryActivity.this);
            progressDialog.showLoading();
            progressDialog.setTitleText("Please wait...");
            progressDialog.setStatusText("Preparing");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loaded once and passed to every lockFile call, then saved once after both loops, so
            // every file in this run shares one map.
            HashMap<String, String> fileMap = LockerUtils.loadFileMap(LockFromGallaryActivity.this);

            // Adds one folder row for images, with the current time as its fileid, only when
            // images were selected and the folder is not already recorded.
            if (selectedImagePaths.size() > 0 && !lockedImageFolders.contains("From gallery")) {
                ContentValues values = new ContentValues();
                values.put("fileid", System.currentTimeMillis() + "");
                values.put("foldername", "From gallery");
                values.put("type", LockType.IMAGES.ordinal());
                lockerDb.insert(values, "lockedfiles");
            }

            // count is shared by both loops, so the progress runs across every file. With two
            // images and one video, the messages get 1, 2 and 3, each with a total of 3.
            int totalFiles = selectedImagePaths.size() + selectedVideoPaths.size(), count = 0;

            for (int i = 0; i < selectedImagePaths.size(); i++) {
                publishProgress(String.format(getString(R.string.locking_items), ++count, totalFiles));
                File file = new File(selectedImagePaths.get(i));
                FileItem item = new FileItem();
                item.setFilePath(selectedImagePaths.get(i));
                item.setFileName(file.getName());
                // File.length gives 0 for a path that no longer exists, so such an item carries
                // size 0.
                item.setSize(file.length());
                lockFile(item, "From gallery", LockType.IMAGES, fileMap,
                        null);
            }

            // Does the same for videos, with its own check against the video folder list.
            if (selectedVideoPaths.size() > 0 && !lockedVideoFolders.contains("From gallery")) {
                ContentValues values = new ContentValues();
                values.put("fileid", System.currentTimeMillis() + "");
                values.put("foldername", "From gallery");
                values.put("type", LockType.VIDEOS.ordinal());
                lockerDb.insert(values, "lockedfiles");
            }

            // Lock selected videos
            for (int i = 0; i < selectedVideoPaths.size(); i++) {
                publishProgress(String.format(getString(R.string.locking_items), ++count, totalFiles));
                File file = new File(selectedVideoPaths.get(i));
                FileItem item = new FileItem();
                item.setFilePath(selectedVideoPaths.get(i));
                item.setFileName(file.getName());
                item.setSize(file.length());
                lockFile(item, "From gallery", LockType.VIDEOS, fileMap,
                        null);
            }

            // Saved only after every image and video has been handled.
            LockerUtils.saveFileMap(LockFromGallaryActivity.this, fileMap);

            return null;
        }

        private void onLockFinished() {
            Toast.makeText(LockFromGallaryActivity.this, getString(R.string.successfully_locked), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismissWithCallback(new LoadingDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        onLockFinished();
                    }
                });
            } else {
                onLockFinished();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null)
                progressDialog.setStatusText(values[0]);
        }
    }
}
