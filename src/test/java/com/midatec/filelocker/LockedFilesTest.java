/*
 * Robolectric tests that drive the locker app as a user would: sharing files in, then working the
 * image viewer, the slideshow and the recycle bin. After each step they check the database tables,
 * the locked files on disk and the file map. share() builds the incoming intent, and viewer()
 * builds on it to lock images and open one from the album. rows(), names() and locked() read back
 * what the app stored. AsyncTasks run inline and the main looper is idled by hand, so the results
 * are in place as soon as confirm() or click() returns.
 */
package com.midatec.filelocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import common.data.LockerDatabase;
import common.data.SharedState;
import common.helper.LockerUtils;
import common.model.FileItem;
import common.model.LockType;
import kk.gallerylock.MyApplication;
import kk.gallerylock.StartUpActivity;
import kk.imagelocker.ChildListHiddenActivity;
import kk.imagelocker.ImageSlideshowActivity;
import kk.imagelocker.ImageViewerActivity;
import kk.imagelocker.LockFromGallaryActivity;
import kk.imagelocker.TrashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Lock from another app, the image viewer, the slideshow and the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class LockedFilesTest {
    /**
     * Robolectric's application, used for the database, preferences, strings and the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The album list the albums screen handed to the viewer. */
    private ArrayList<FileItem> shown;

    @Before
    public void runTasksInline() {
        // AsyncTask background work runs on the calling thread, so one idle() after a button press
        // completes the whole lock, unlock or delete task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Share-in: two images (a file Uri and a media store Uri) and a video are shared in and locked. */
    @Test
    public void shareInLocksIntoFromGallery() throws Exception {
        File a = file("a.jpg"), b = file("b.png"), v = file("v.mp4");
        // Registers the fake provider under the authority used in the content Uris below, so the
        // app's query on them reaches Media.query.
        Robolectric.buildContentProvider(Media.class).create("test.media");
        // b is shared as a content Uri whose path parameter Media returns as the DATA column, so
        // the app can find the file behind it.
        LockFromGallaryActivity screen = share(Uri.fromFile(a),
                Uri.parse("content://test.media/1?path=" + Uri.encode(b.getPath())), Uri.fromFile(v));
        // The confirmation dialog counts all three files, including the one that arrived through
        // the provider.
        assertTrue(message().contains("3 file"));
        confirm();
        // Both images get type 0 and the video type 1, and all three land in the "From gallery"
        // album in share order.
        assertEquals("a.jpg@From gallery:0,b.png@From gallery:0,v.mp4@From gallery:1", names("lockedfiles"));
        for (String[] row : rows("lockedfiles")) {
            assertTrue(locked(row).isFile());
            // The file map is keyed by fileid, and its value begins with the original file name.
            assertTrue(LockerUtils.loadFileMap(app).get(row[0]).startsWith(row[3]));
        }
        // Locking moves the files: none of the shared originals is left in external storage.
        assertFalse(a.exists() || b.exists() || v.exists());
        assertEquals("Locked successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A second share adds to the same album: one "From gallery" row per type.
        share(Uri.fromFile(file("c.jpg")));
        confirm();
        // Rows with a null filename are album rows. After the second image share there are still
        // only two, one for type 0 and one for type 1, so no duplicate album was made.
        assertEquals(2, DatabaseUtils.queryNumEntries(new LockerDatabase(app).openHelper.getReadableDatabase(),
                "lockedfiles", "filename is null"));
    }

    /** Share-in messages: nothing usable shared, and a provider that gives no file paths. */
    @Test
    public void shareInWithoutUsableFileShowsMessage() throws Exception {
        // notes.txt holds four bytes and is not a picture, so nothing in the share can be locked.
        LockFromGallaryActivity screen = share(Uri.fromFile(file("notes.txt")));
        assertEquals(app.getString(R.string.there_are_no_image_file_selected), message());
        confirm();
        assertTrue(screen.isFinishing());
        Robolectric.buildContentProvider(Media.class).create("test.media");
        // With no path parameter Media answers with only a display name, so the app has no file
        // path to lock.
        share(Uri.parse("content://test.media/2"));
        assertEquals(app.getString(R.string.this_gallery_not_supported_for_this), message());
        // The unusable file is left where it was, and no file row is written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "notes.txt").exists());
        assertEquals("", names("lockedfiles"));
    }

    /** Image viewer: delete, unlock and move the shown image; the next image of the album shows each time. */
    @Test
    public void viewerDeletesUnlocksAndMoves() throws Exception {
        ImageViewerActivity viewer = viewer(1, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals("b.jpg", shownName(pager));
        // b's row is read before the delete, because deleting moves it out of lockedfiles.
        String[] b = rows("lockedfiles").get(1);
        click(viewer, "Delete");
        confirm();
        assertEquals("c.jpg", shownName(pager));
        assertEquals("b.jpg@From gallery:0", names("trashtable"));
        // Deleting sends the row to trashtable but keeps the locked file on disk; only the file
        // map entry goes.
        assertTrue(locked(b).isFile());
        assertFalse(LockerUtils.loadFileMap(app).containsKey(b[0]));
        click(viewer, "Unlock");
        confirm();
        assertEquals("d.jpg", shownName(pager));
        // Unlock writes the image back under a folder named after its album.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "From gallery/c.jpg").isFile());
        click(viewer, "Move");
        // Item 0 of the move dialog is "Other", as the names check below shows. After d is moved
        // away, the pager wraps around to a.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("a.jpg", shownName(pager));
        assertEquals("a.jpg@From gallery:0,d.jpg@Other:0", names("lockedfiles"));
        // Deleting the last image of the album closes the viewer.
        click(viewer, "Delete");
        confirm();
        assertTrue(viewer.isFinishing());
    }

    /** Image viewer: a tap hides and shows the bars; share gives a chooser; crop adds an image to the album. */
    @Test
    public void viewerSharesAndCrops() throws Exception {
        ImageViewerActivity viewer = viewer(0, "a.jpg", "b.jpg");
        // Lets the pager lay out its first page, so child 0 exists.
        idle();
        ViewPager pager = viewer.findViewById(R.id.pager);
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.image);
        View bars = viewer.findViewById(R.id.bottomLayout);
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        // The bars hide some time after the first tap, so the clock is moved on before the check;
        // the second tap shows them again at once.
        later(600);
        assertEquals(View.GONE, bars.getVisibility());
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        assertEquals(View.VISIBLE, bars.getVisibility());
        click(viewer, "Share");
        idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The chooser wraps a send intent whose stream is a file Uri to a copy named like the
        // original. Its length matches the locked file, so the copy holds the stored bytes.
        File copy = new File(uris.get(0).getPath());
        assertEquals(1, uris.size());
        assertEquals("file", uris.get(0).getScheme());
        assertEquals("a.jpg", copy.getName());
        assertEquals(locked(rows("lockedfiles").get(0)).length(), copy.length());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.imgviewer_crop));
        ShadowActivity.IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop request the viewer started is replayed in a real crop screen, and the crop
        // result is handed back to the viewer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        shadowOf(viewer).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        List<String[]> rows = rows("lockedfiles");
        String[] made = rows.get(2);
        assertEquals(3, rows.size());
        // The cropped image is stored as a new row whose file name is its fileid plus ".jpg", in
        // the same album with type 0.
        assertEquals(made[0] + ".jpg@From gallery:0", made[3] + "@" + made[2] + ":" + made[4]);
        assertTrue(locked(made).length() > 0);
        // A tab follows the file name in the map value.
        assertTrue(LockerUtils.loadFileMap(app).get(made[0]).startsWith(made[3] + "\t"));
        assertTrue(viewer.isFinishing());
    }

    /** Slideshow: each image for "slideshow" seconds, paused while a finger is held, then a toast. */
    @Test
    public void slideshowShowsEachImageThenFinishes() throws Exception {
        // The "slideshow" preference holds seconds as a string; with "3" each image stays three
        // seconds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("slideshow", "3").commit();
        ImageViewerActivity viewer = viewer(1, "a.jpg", "b.jpg", "c.jpg");
        idle();
        // Picasso logging is turned on so lastShown() can tell which locked file was asked for.
        MyApplication.picasso.setLoggingEnabled(true);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.imgviewer_slideshow));
        ImageSlideshowActivity show = Robolectric.buildActivity(ImageSlideshowActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        View image = show.findViewById(R.id.imageview1);
        // The show starts at b, the tapped image, and moves to c between 2.9 and 3.1 seconds.
        later(2900);
        assertEquals("b.jpg", lastShown());
        later(200);
        assertEquals("c.jpg", lastShown());
        // While the finger is down the show does not advance, even after nine seconds.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(9000);
        assertFalse(show.isFinishing());
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // After release the three seconds count again from the lift: the show has not ended at 2.9
        // seconds, and it ends with the toast by 3.1.
        later(2900);
        assertFalse(show.isFinishing());
        later(200);
        assertTrue(show.isFinishing());
        assertEquals("Slideshow finished", ShadowToast.getTextOfLatestToast());
    }

    /** Recycle bin: the bin restores one deleted image and deletes another for good. */
    @Test
    public void recycleBinRestoresAndDeletes() throws Exception {
        ImageViewerActivity viewer = viewer(0, "a.jpg", "b.jpg", "c.jpg");
        // The rows are read before the deletes: index 0 is a and index 1 is b. Two deletes at
        // position 0 remove a and then b, the image shown next.
        List<String[]> rows = rows("lockedfiles");
        click(viewer, "Delete");
        confirm();
        click(viewer, "Delete");
        confirm();
        StartUpActivity home = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // On the home screen the item after the one per lock type opens the recycle bin.
        tap(home, LockType.values().length);
        TrashActivity bin = Robolectric.buildActivity(TrashActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        click(bin, "Restore");
        assertEquals("No file is selected", ShadowToast.getTextOfLatestToast());
        // Bin item 0 is a. Restoring it appends its row again, so a comes after c in lockedfiles.
        tap(bin, 0);
        click(bin, "Restore");
        confirm();
        assertEquals("c.jpg@From gallery:0,a.jpg@From gallery:0", names("lockedfiles"));
        assertEquals("b.jpg@From gallery:0", names("trashtable"));
        assertTrue(LockerUtils.loadFileMap(app).containsKey(rows.get(0)[0]));
        click(bin, "Select all");
        click(bin, "Delete");
        confirm();
        assertEquals("", names("trashtable"));
        idle();
        assertEquals(0, ((RecyclerView) bin.findViewById(R.id.recyclerView)).getChildCount());
        // Deleting from the bin removes b's locked file for good, while a's restored file stays.
        assertFalse(locked(rows.get(1)).exists());
        assertTrue(locked(rows.get(0)).exists());
    }

    // ====== How the app is driven ======

    /** A gallery app shares the Uris in; the manifest must route the share to this screen. */
    private LockFromGallaryActivity share(Uri... uris) {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        // The intent is resolved through the package manager, so the manifest filter is checked
        // too, not just the activity class.
        assertEquals(LockFromGallaryActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        return Robolectric.buildActivity(LockFromGallaryActivity.class, send).setup().get();
    }

    /** Locks the images, opens "From gallery" as the albums screen does and taps the image at pos. */
    private ImageViewerActivity viewer(int pos, String... names) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) uris.add(Uri.fromFile(file(name)));
        share(uris.toArray(new Uri[0]));
        confirm();
        // These extras are the ones the albums screen passes when it opens the "From gallery"
        // album of images, with both album names on offer for moves.
        Intent open = new Intent(app, ChildListHiddenActivity.class).putExtra("lock_type", LockType.IMAGES)
                .putExtra("folder_name", "From gallery")
                .putStringArrayListExtra("all_folders", new ArrayList<>(Arrays.asList("From gallery", "Other")));
        ChildListHiddenActivity album = Robolectric.buildActivity(ChildListHiddenActivity.class, open).setup().get();
        tap(album, pos);
        // The album puts its file list in SharedState before it starts the viewer. The test keeps
        // that same list so shownName() follows the app's own removals.
        shown = SharedState.fileList;
        return Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
    }

    private String shownName(ViewPager pager) {
        // Maps the pager index to the album list entry, so it names the image the viewer shows.
        return shown.get(pager.getCurrentItem()).getFileName();
    }

    private static void tap(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Scrolling and idling let the RecyclerView bind a holder for the position; without them
        // findViewHolderForAdapterPosition gives null and the click fails.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks the view showing this text. */
    private static void click(Activity screen, String text) {
        // Idling first lets pending layout and menu work finish, so the view with the text exists.
        // The failed assertion names the missing text.
        idle();
        assertTrue(text, click(screen.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * performClick returns false when the view has no click listener, so the search then moves on
     * to later views.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message of the most recent dialog, whether it is a confirmation or a notice.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses the latest dialog's positive button and lets the task it starts finish. */
    private static void confirm() {
        // Only the positive button is used; the idle that follows runs the task it starts, which
        // runs inline.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void later(long ms) {
        // Moves the paused main looper's clock forward and runs everything due by then, which
        // drives the app's delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The locked file the app's Picasso was last asked to show (its log names each request). */
    private String lastShown() {
        String shown = null;
        // Scans every Picasso log line and keeps the last request that names a locked file.
        // Matching the path followed by a space stops one fileid from matching a longer one that
        // starts with it.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Picasso")) {
            for (String[] row : rows("lockedfiles")) {
                if (log.msg.contains("created") && log.msg.contains(locked(row).getPath() + " ")) shown = row[3];
            }
        }
        return shown;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real picture (JPEG or PNG by the name), or a few bytes for other names. */
    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×6 bitmap is filled with a colour taken from the name's hash, with alpha forced
            // opaque. Different names so give different images and file lengths.
            Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF000000 | name.hashCode());
            // Names that are not .jpg or .png get four raw bytes, which are not a picture.
            if (!name.endsWith(".jpg") && !name.endsWith(".png")) out.write(new byte[]{0, 0, 0, 24});
            else picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** fileid, filepath, foldername, filename, type of the file rows, in insertion order. */
    private List<String[]> rows(String table) {
        List<String[]> rows = new ArrayList<>();
        // "filename > ''" leaves out the album rows, whose filename is null, since comparing null
        // gives no match. The rows come back in insertion order, as nothing reorders them.
        try (Cursor c = new LockerDatabase(app).openHelper.getReadableDatabase().rawQuery("select fileid,"
                + " filepath, foldername, filename, type from " + table + " where filename > ''", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
            }
        }
        return rows;
    }

    /** "name@album:type" of each row. */
    private String names(String table) {
        StringBuilder names = new StringBuilder();
        for (String[] row : rows(table)) {
            // Each row becomes name@album:type, joined by commas, so a whole table can be compared
            // as one string; an empty table gives "".
            names.append(names.length() > 0 ? "," : "").append(row[3]).append('@').append(row[2]).append(':').append(row[4]);
        }
        return names.toString();
    }

    private static File locked(String[] row) {
        // A locked file is stored under SharedState.lockedDir, in the row's filepath folder, named
        // by its fileid.
        return new File(SharedState.lockedDir + "/" + row[1] + "/" + row[0]);
    }

    /** A media store-like provider: a "path" parameter comes back as the DATA column, else no path. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A "path" query parameter is returned as the _data column. Without one, only
            // _display_name "shared.jpg" comes back, so the caller gets a name but no path.
            String path = uri.getQueryParameter("path");
            MatrixCursor cursor = new MatrixCursor(new String[]{path == null ? "_display_name" : "_data"});
            cursor.addRow(new Object[]{path == null ? "shared.jpg" : path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every Uri is reported as a JPEG image, whatever file it points at.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert returns null and delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
