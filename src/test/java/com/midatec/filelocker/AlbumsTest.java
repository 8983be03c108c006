/*
 * Robolectric tests that drive the app screen by screen, as a user would. Albums are seeded by the
 * lock helper, which calls the app's own lockFiles on files made under phone memory. The helpers
 * open and back imitate the activity stack by hand: they take the intent the parent started, build
 * the child from it, and feed the child's result code back to the parent. Checks read the screens'
 * RecyclerViews after a forced layout and count rows in the app's database tables. AsyncTask work
 * runs inline, so most steps end with idle() to deliver posted results on the main looper.
 */
package com.midatec.filelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import common.data.LockerDatabase;
import common.data.SharedState;
import common.model.FileItem;
import common.model.LockType;
import common.util.StoragePaths;
import kk.fileman.FileViewerActivity;
import kk.fileman.StorageChooserActivity;
import kk.gallerylock.StartUpActivity;
import kk.imagelocker.ChildListActivity;
import kk.imagelocker.ChildListHiddenActivity;
import kk.imagelocker.FolderActivity;
import kk.imagelocker.FolderHiddenActivity;
import kk.imagelocker.ImageSlideshowActivity;
import kk.imagelocker.ImageViewerActivity;
import kk.imagelocker.TrashActivity;
import kk.settings_new.SettingsActivity;

/** Home tiles, albums, adding files from the device, album content. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The phone memory root as the app computes it. Test files are made under it so the app lists,
     * locks and unlocks them there.
     */
    private final String phone = StoragePaths.getPhoneMemoryPath();
    /**
     * Built in setUp for every test. A test that seeds albums builds it again, so the home tiles
     * read the new data.
     */
    private ActivityController<StartUpActivity> home;

    @Before
    public void setUp() {
        // AsyncTask work runs at execute(); its results come when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume with a visible window, so views can be found and
        // clicked at once.
        home = Robolectric.buildActivity(StartUpActivity.class).setup();
    }

    // ====== From the app's start ======

    @Test
    public void homeTilesOpenEachTypeAndLeavingClosesTheChain() throws IOException {
        lock("Trip", LockType.IMAGES, "a.jpg");
        // Built again after seeding, because the home from setUp was created before the file was
        // locked.
        home = Robolectric.buildActivity(StartUpActivity.class).setup();
        RecyclerView tiles = home.get().findViewById(R.id.recyclerView);
        // The one image locked above shows as a count of 1 on tile 0.
        assertEquals("1", text(row(tiles, 0), R.id.count_txt));
        for (LockType type : LockType.values()) {
            // Tiles are reached by LockType ordinal. getNextStartedActivity consumes each intent,
            // so every pass checks only the screen its own click started.
            row(tiles, type.ordinal()).performClick();
            Intent in = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(FolderHiddenActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(type, in.getSerializableExtra("lock_type"));
        }
        // Tile 4 starts the recycle bin screen instead of an album list.
        row(tiles, 4).performClick();
        assertEquals(TrashActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<FolderHiddenActivity> albums = openType(LockType.IMAGES);
        assertEquals(Arrays.asList("Trip (1)"), titles(albums));
        // Leaving the app: the album list closes with 1234 and home follows.
        albums.pause();
        // Home receives the album list's 1234 and finishes as well, so back does not resume it.
        back(albums, home);
        assertTrue(home.get().isFinishing());
        assertEquals(1234, shadowOf(home.get()).getResultCode());
    }

    @Test
    public void albumsAreCreatedRenamedAndSorted() throws IOException {
        lock("beta", LockType.IMAGES, "1.jpg", "2.jpg", "3.jpg");
        lock("Gamma", LockType.IMAGES, "4.jpg", "5.jpg");
        ActivityController<FolderHiddenActivity> albums = openType(LockType.IMAGES);
        FolderHiddenActivity a = albums.get();

        // An empty name adds nothing, as the three titles asserted below show.
        newAlbum(a, "");
        newAlbum(a, "beta");
        assertEquals(a.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed, so the row is stored as Alpha. An empty album is one row
        // with a null filename.
        newAlbum(a, " Alpha ");
        assertEquals(1, rows("lockedfiles", "foldername='Alpha' and type=0 and filename is null"));
        // The default order is by name with case ignored: Alpha, beta, Gamma.
        assertEquals(Arrays.asList("Alpha (0)", "beta (3)", "Gamma (2)"), titles(albums));

        // Choice 1 is stored as sort_order 1 and lists albums by file count, largest first: 3, 2,
        // 0.
        sort(a, 1);
        assertEquals(1, a.prefs.getInt("sort_order", 0));
        assertEquals(Arrays.asList("beta (3)", "Gamma (2)", "Alpha (0)"), titles(albums));

        // Renaming onto a taken name gives the same toast. The second rename to a free name moves
        // both of Gamma's rows to Delta.
        popup(albums, "Gamma", R.id.popup_m_rename);
        type(latest(), "beta");
        assertEquals(a.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        popup(albums, "Gamma", R.id.popup_m_rename);
        type(latest(), "Delta");
        assertEquals(2, rows("lockedfiles", "foldername='Delta'"));
        sort(a, 0);
        assertEquals(Arrays.asList("Alpha (0)", "beta (3)", "Delta (2)"), titles(albums));

        // The menu's other screens leave the album list open under them.
        menu(a, R.id.action_settings);
        menu(a, R.id.action_rate_us);
        menu(a, R.id.action_share_us);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After starting these screens a pause leaves the list open, unlike the plain pause in the
        // first test, which finished it.
        albums.pause();
        assertFalse(a.isFinishing());
    }

    @Test
    public void photosFromADeviceFolderAreLockedIntoMyFolder() throws IOException {
        File holiday = new File(phone, "Holiday");
        File first = image(holiday, "sea.jpg"), second = image(holiday, "sun.png");
        image(holiday, "sand.jpg");
        // Only Holiday is listed: notes.txt is not an image and the dot folder is skipped, so
        // Holiday shows its three pictures.
        new File(phone, "notes.txt").createNewFile();
        image(new File(phone, ".hidden"), "secret.jpg");
        ActivityController<FolderHiddenActivity> albums = openType(LockType.IMAGES);

        fab(albums.get(), R.string.add_files).performClick();
        ActivityController<FolderActivity> folders = open(albums, FolderActivity.class);
        // With no album chosen, picked files go into My folder.
        assertEquals("My folder", folders.get().getIntent().getStringExtra("folder_name"));
        RecyclerView list = folders.get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Holiday (3)"), titles(list));
        // In image lists the tap target is the tile's imageview1, not the whole row.
        row(list, 0).findViewById(R.id.imageview1).performClick();

        ActivityController<ChildListActivity> files = open(folders, ChildListActivity.class);
        RecyclerView grid = files.get().findViewById(R.id.recyclerView);
        // Files are listed in name order: sand, sea, sun.
        row(grid, 1).performClick();
        row(grid, 2).performClick();
        files.get().findViewById(R.id.lock_but).performClick();
        // positive idles the main looper, so LockTask's onPostExecute and the dismiss callback
        // have run before the result code is read.
        positive(latest());
        assertEquals(1111, shadowOf(files.get()).getResultCode());
        assertEquals(ctx.getString(R.string.successfully_locked), ShadowToast.getTextOfLatestToast());
        // FolderActivity receives 1111 and finishes on it. Its own result then reaches the album
        // list, which stays open and resumes.
        back(files, folders);
        assertTrue(folders.get().isFinishing());
        back(folders, albums);

        // Locked files are gone from the device folder, while the unpicked sand.jpg stays.
        assertFalse(first.exists() || second.exists());
        assertTrue(new File(holiday, "sand.jpg").exists());
        assertEquals(2, rows("lockedfiles", "foldername='My folder' and type=0 and filename in ('sea.jpg','sun.png')"));
        assertEquals(Arrays.asList("My folder (2)"), titles(albums));
    }

    @Test
    public void otherFilesAreBrowsedFromPhoneMemoryAndLocked() throws IOException {
        File doc = new File(phone, "Docs/report.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "pdf".getBytes());
        new File(phone, "Music").mkdirs();
        ActivityController<FolderHiddenActivity> albums = openType(LockType.OTHER_FIELS);

        fab(albums.get(), R.string.add_files).performClick();
        ActivityController<FileViewerActivity> viewer = open(albums, FileViewerActivity.class);
        FileViewerActivity v = viewer.get();
        RecyclerView list = v.findViewById(R.id.list);
        // The browser starts at the phone memory root. The empty Music folder is listed too.
        assertEquals("Path : " + phone, text(v.getWindow().getDecorView(), R.id.fileRootTxt));
        assertEquals(Arrays.asList("Docs", "Music"), titles(list));
        row(list, 0).findViewById(R.id.parent_layout).performClick();
        // Folder changes show only after the main looper idles, so each folder tap here is
        // followed by idle.
        idle();
        assertEquals("Path : " + phone + "/Docs", text(v.getWindow().getDecorView(), R.id.fileRootTxt));
        // Back inside a folder goes up one level instead of closing the browser.
        v.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Docs", "Music"), titles(list));
        row(list, 0).findViewById(R.id.parent_layout).performClick();
        idle();
        // Inside Docs the only row is report.pdf; tapping a file picks it, giving 1/1 in the
        // title.
        row(list, 0).findViewById(R.id.parent_layout).performClick();
        assertEquals("1/1", v.getSupportActionBar().getTitle());
        List<View> lockButton = new ArrayList<>();
        // The browser's lock control is taken as the first Button in its window.
        collect(v.getWindow().getDecorView(), Button.class, lockButton);
        lockButton.get(0).performClick();
        positive(latest());
        assertEquals(1111, shadowOf(v).getResultCode());
        back(viewer, albums);

        assertFalse(doc.exists());
        // Type 3 is the value stored for OTHER_FIELS files here.
        assertEquals(1, rows("lockedfiles", "foldername='My folder' and type=3 and filename='report.pdf'"));
        assertEquals(Arrays.asList("My folder (1)"), titles(albums));
    }

    @Test
    public void albumFilesAreSharedMovedUnlockedDeletedAndOpened() throws IOException {
        lock("Trip", LockType.IMAGES, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        lock("Other", LockType.IMAGES, "e.jpg");
        // openAlbum leaves the album list stopped under the album, and its result is not checked
        // in this test.
        ActivityController<ChildListHiddenActivity> album = openAlbum(LockType.IMAGES, "Trip");
        ChildListHiddenActivity c = album.get();
        RecyclerView grid = c.findViewById(R.id.recyclerView);

        // Open: the viewer gets the album through SharedState.fileList at the tapped position.
        row(grid, 2).performClick();
        Intent viewerIntent = shadowOf(c).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        // The extra is an index into SharedState.fileList, not a name. Tapping row 2 must land on
        // c.jpg.
        int position = viewerIntent.getIntExtra("position", -1);
        assertEquals("c.jpg", SharedState.fileList.get(position).getFileName());
        menu(c, R.id.clh_slideshow);
        assertEquals(ImageSlideshowActivity.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        // Share everything: a chooser of file Uris to copies in tempDir.
        menu(c, R.id.clh_edit);
        menu(c, R.id.clh_selectall);
        assertEquals(String.format(c.getString(R.string.no_of_items_selected), 4), c.getSupportActionBar().getTitle());
        c.findViewById(R.id.shareBut).performClick();
        // The copies are made in the AsyncTask, so idle delivers the chooser before it is read.
        idle();
        Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, uris.size());
        // The Uris follow album order, so a.jpg comes first, and the last one points to a real
        // file on disk.
        assertEquals(new File(SharedState.tempDir, "a.jpg").getPath(), uris.get(0).getPath());
        assertTrue(new File(uris.get(3).getPath()).isFile());
        menu(c, R.id.clh_cancel);

        // Long press selects a; move it to Other.
        row(grid, 0).performLongClick();
        c.findViewById(R.id.move_images_but).performClick();
        // Item 0 of the move list is Other. Clicking it moves the file with no confirm step,
        // leaving three rows.
        assertEquals("Other", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, rows("lockedfiles", "foldername='Other' and filename='a.jpg'"));
        assertEquals(3, grid.getAdapter().getItemCount());

        // Unlock b: it goes back out to phone memory/Trip.
        menu(c, R.id.clh_edit);
        // After the move, row 0 is b.jpg.
        row(grid, 0).performClick();
        c.findViewById(R.id.unlockimages_but).performClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        idle();
        // The unlocked file is written under phone memory in a folder named after the album.
        assertTrue(new File(phone, "Trip/b.jpg").isFile());
        assertEquals(0, rows("lockedfiles", "filename='b.jpg'"));
        assertEquals(1, rows("lockedfiles", "filename='a.jpg'")); // the moved file is no longer selected

        // Delete c: its row moves to the recycle bin, the file stays for restore.
        menu(c, R.id.clh_edit);
        row(grid, 0).performClick();
        c.findViewById(R.id.delete_but).performClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        idle();
        assertEquals(0, rows("lockedfiles", "filename='c.jpg'"));
        // The trash row keeps the album name and type 0 of images.
        assertEquals(1, rows("trashtable", "filename='c.jpg' and foldername='Trip' and type=0"));
        assertEquals(1, grid.getAdapter().getItemCount());

        // Renaming the open album changes the toolbar title and the stored folder name of its
        // remaining file.
        menu(c, R.id.clh_rename);
        type(ShadowAlertDialog.getLatestAlertDialog(), "Trip 2");
        assertEquals("Trip 2", c.getSupportActionBar().getTitle());
        assertEquals(1, rows("lockedfiles", "foldername='Trip 2' and filename='d.jpg'"));

        // Deleting the last file leaves no row on screen.
        menu(c, R.id.clh_edit);
        row(grid, 0).performClick();
        grid.requestLayout(); // back to the window's size
        idle();
        c.findViewById(R.id.delete_but).performClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        idle();
        // The child count counts laid-out views, so it catches a row still drawn after the data is
        // empty.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void cameraPhotoIsAddedAfterThePermissionIsGranted() throws IOException {
        lock("Trip", LockType.IMAGES, "a.jpg");
        ActivityController<ChildListHiddenActivity> album = openAlbum(LockType.IMAGES, "Trip");
        ChildListHiddenActivity c = album.get();
        View camera = c.findViewById(R.id.add_from_camera_but);

        // Without the permission, the first tap only requests it, which starts the permission
        // request activity.
        camera.performClick();
        assertTrue(Arrays.asList(shadowOf(c).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c).getNextStartedActivity().getAction());
        // The permission dialog pauses the album; it stays open.
        album.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        album.resume();
        assertFalse(c.isFinishing());
        // With the permission granted, the same tap starts the camera with EXTRA_OUTPUT naming the
        // file to fill.
        camera.performClick();
        Intent capture = shadowOf(c).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera app writes the picture where it was told to.
        Files.write(out.toPath(), new byte[1234]);
        // The album is paused and stopped while the camera is in front, as the platform would do,
        // before the result arrives.
        album.pause().stop();
        shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
        album.restart().resume();

        // The row uses the output file's name as fileid and that name plus .jpg as filename.
        // filesize matches the 1234 bytes written.
        assertEquals(1, rows("lockedfiles", "foldername='Trip' and fileid=? and filename=? and filesize=1234",
                out.getName(), out.getName() + ".jpg"));
        // Two items now: the seeded a.jpg and the camera photo.
        assertEquals(2, ((RecyclerView) c.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void otherFileOpensAsACopyInAnotherApp() throws IOException {
        lock("Papers", LockType.OTHER_FIELS, "notes.txt");
        ActivityController<ChildListHiddenActivity> album = openAlbum(LockType.OTHER_FIELS, "Papers");
        // The camera button's parent is hidden for other files.
        assertEquals(View.GONE, album.get().findViewById(R.id.add_from_camera_parent).getVisibility());
        row(album.get().findViewById(R.id.recyclerView), 0).performClick();
        // Opening copies the file out first, and idle lets that finish before the view intent is
        // read.
        idle();
        Intent view = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File copy = new File(SharedState.tempDir, "notes.txt");
        assertEquals(copy.getPath(), view.getData().getPath());
        // The helper lock writes each file's own name as its content, so the copy must read
        // notes.txt.
        assertEquals("notes.txt", new String(Files.readAllBytes(copy.toPath())));
        // Adding from the phone browses files into this album.
        album.get().findViewById(R.id.add_from_phone_but).performClick();
        Intent add = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), add.getComponent().getClassName());
        // output_Folder names the open album, so files browsed from here lock into Papers.
        assertEquals("Papers", add.getStringExtra("output_Folder"));
    }

    @Test
    public void wholeAlbumsAreDeletedAndUnlockedFromTheList() throws IOException {
        lock("Old", LockType.MUSICS, "x.mp3", "y.mp3");
        lock("Keep", LockType.MUSICS, "z.mp3");
        ActivityController<FolderHiddenActivity> albums = openType(LockType.MUSICS);
        // A long press opens the album's menu only, not the album as well.
        longPress(tile(albums, "Old"));
        assertNull(shadowOf(albums.get()).getNextStartedActivity());
        fab(albums.get(), R.string.new_album).performClick();
        type(latest(), "Empty");
        // An album with no files has Unlock disabled. popup returns the item without clicking it.
        assertFalse(popup(albums, "Empty", R.id.popup_m_unlock).isEnabled());

        // Delete moves both rows of Old into the trash table with type 2, the value stored for
        // MUSICS.
        popup(albums, "Old", R.id.popup_m_delete);
        positive(latest());
        idle();
        assertEquals(ctx.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("lockedfiles", "foldername='Old'"));
        assertEquals(2, rows("trashtable", "foldername='Old' and type=2"));

        popup(albums, "Keep", R.id.popup_m_unlock);
        positive(latest());
        idle();
        // Unlock writes z.mp3 back under phone memory in a folder named Keep.
        assertTrue(new File(phone, "Keep/z.mp3").isFile());
        assertEquals(0, rows("lockedfiles", "foldername='Keep'"));
        // Keep drops from the list once its last file is unlocked. Empty stays through its own
        // null-filename row.
        assertEquals(Arrays.asList("Empty (0)"), titles(albums));
    }

    // ====== Rules and error paths ======

    @Test
    public void nothingIsLockedWithoutAPickAndSelectAllToggles() throws IOException {
        image(new File(phone, "Songs"), "a.mp3");
        image(new File(phone, "Songs"), "b.mp3");
        ActivityController<FolderHiddenActivity> albums = openType(LockType.MUSICS);
        fab(albums.get(), R.string.add_files).performClick();
        ActivityController<FolderActivity> folders = open(albums, FolderActivity.class);
        // Folders of non-image types open from the row itself.
        row(folders.get().findViewById(R.id.recyclerView), 0).performClick();
        ChildListActivity files = open(folders, ChildListActivity.class).get();

        // Locking with nothing picked only toasts; no dialog is shown.
        files.findViewById(R.id.lock_but).performClick();
        assertEquals(files.getString(R.string.there_are_no_image_file_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        menu(files, R.id.clh_selectall);
        // Two of two are picked. A second select-all drops both, and the title returns to the
        // folder name.
        assertEquals("2/2", files.getSupportActionBar().getTitle());
        menu(files, R.id.clh_selectall);
        assertEquals("Songs", files.getSupportActionBar().getTitle());
        // A back out of the picker locks nothing.
        files.onBackPressed();
        assertFalse(shadowOf(files).getResultCode() == 1111);
        assertEquals(0, rows("lockedfiles", "filename is not null"));
    }

    @Test
    public void withACardTheStorageIsChosenFirstAndLeavingClosesAll() {
        // Robolectric's app files dir lies outside phone memory: mounted, it is a second volume.
        ShadowEnvironment.setExternalStorageState(ctx.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
        ActivityController<FolderHiddenActivity> albums = openType(LockType.OTHER_FIELS);
        fab(albums.get(), R.string.add_files).performClick();
        ActivityController<StorageChooserActivity> chooser = open(albums, StorageChooserActivity.class);
        assertEquals("My folder", chooser.get().getIntent().getStringExtra("output_Folder"));

        // Phone memory opens the browser at its root.
        chooser.get().findViewById(R.id.phone_memory_relative_container).performClick();
        ActivityController<FileViewerActivity> viewer = open(chooser, FileViewerActivity.class);
        // Back at the root leaves the browser only.
        viewer.get().onBackPressed();
        // The browser closed through back, so its result leaves the chooser open, and it resumes.
        back(viewer, chooser);
        assertFalse(chooser.get().isFinishing());

        chooser.get().findViewById(R.id.phone_memory_relative_container).performClick();
        viewer = open(chooser, FileViewerActivity.class);
        // A pause finishes the browser. Its result closes the chooser, and the chooser's result
        // closes the album list with 1234.
        viewer.pause();
        back(viewer, chooser);
        back(chooser, albums);
        assertEquals(1234, shadowOf(albums.get()).getResultCode());
        assertTrue(albums.get().isFinishing());
    }

    // ====== Helpers ======

    private static void idle() {
        // Runs everything queued on the main looper now, including AsyncTask results and posted UI
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view, then lifted. */
    private static void longPress(View v) {
        // Down and up at the same point one second apart, longer than the platform's long-press
        // timeout, so the long press fires while the finger is still down.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Locks new device files into an album through the app's own lockFiles. */
    private void lock(String album, LockType type, String... names) throws IOException {
        ArrayList<FileItem> items = new ArrayList<>();
        for (String name : names) {
            // Sources sit in phone memory under src and hold their own name as bytes, which tests
            // later read back from copies.
            File f = new File(phone, "src/" + name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), name.getBytes());
            FileItem item = new FileItem();
            item.setFilePath(f.getPath());
            item.setFileName(name);
            items.add(item);
        }
        // Runs on the test thread through home, so the rows exist before any screen reads them.
        home.get().lockFiles(items, album, type, null);
    }

    private static File image(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 4 by 4 JPEG gives a real image that the app's image listing and thumbnails can
            // read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private long rows(String table, String where, String... args) {
        // Opens a fresh LockerDatabase on each call, so counts read what is stored. The args bind
        // to the ? marks in where.
        return DatabaseUtils.queryNumEntries(new LockerDatabase(ctx).openHelper.getReadableDatabase(),
                table, where, args);
    }

    /** Takes the screen the parent just started and runs it, pausing and stopping the parent. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> parent, Class<T> cls) {
        // Consumes the parent's next started intent and fails if it is not for the expected class.
        Intent in = shadowOf(parent.get()).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        // Pause before the child is created and stop after it, the order the platform uses when a
        // new screen covers the old one.
        parent.pause();
        ActivityController<T> child = Robolectric.buildActivity(cls, in).setup();
        parent.stop();
        // Starting a screen must not finish the one below it.
        assertFalse(parent.get().isFinishing());
        idle();
        return child;
    }

    /** Hands a closed screen's result to the one below, which comes back if it stays. */
    private static void back(ActivityController<?> child, ActivityController<?> parent) {
        Activity c = child.get();
        // The child must already be finishing; back does not close it.
        assertTrue(c.isFinishing());
        // The child's own intent stands in as the request intent, with the result code and data
        // the child set.
        shadowOf(parent.get()).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // A parent that finished on this result is left as it is and never resumed.
        if (!parent.get().isFinishing()) {
            parent.restart().resume();
            idle();
        }
    }

    private ActivityController<FolderHiddenActivity> openType(LockType type) {
        RecyclerView tiles = home.get().findViewById(R.id.recyclerView);
        row(tiles, type.ordinal()).performClick();
        return open(home, FolderHiddenActivity.class);
    }

    private ActivityController<ChildListHiddenActivity> openAlbum(LockType type, String name) {
        ActivityController<FolderHiddenActivity> albums = openType(type);
        View tile = tile(albums, name);
        (type == LockType.IMAGES ? tile.findViewById(R.id.imageview1) : tile).performClick();
        return open(albums, ChildListHiddenActivity.class);
    }

    /** The FAB menu's button with this label. */
    private static View fab(FolderHiddenActivity a, int label) {
        List<View> buttons = new ArrayList<>();
        // FAB menu buttons are matched by their label text, not by id.
        collect(a.findViewById(R.id.menu1), FloatingActionButton.class, buttons);
        for (View b : buttons) {
            if (a.getString(label).equals(((FloatingActionButton) b).getLabelText())) {
                return b;
            }
        }
        throw new AssertionError("no button");
    }

    private static void newAlbum(FolderHiddenActivity a, String name) {
        fab(a, R.string.new_album).performClick();
        type(latest(), name);
    }

    private static void sort(FolderHiddenActivity a, int choice) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by));
        AlertDialog d = latest();
        // Picks by position in the dialog's list, then confirms.
        d.getListView().performItemClick(null, choice, choice);
        positive(d);
        idle();
    }

    /** Taps an item of the screen's own toolbar menu. */
    private static void menu(Activity a, int id) {
        List<View> bars = new ArrayList<>();
        collect(a.getWindow().getDecorView(), Toolbar.class, bars);
        // performIdentifierAction returns false for an id the menu does not have, which fails the
        // test.
        assertTrue(((Toolbar) bars.get(0)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static AlertDialog latest() {
        // The newest dialog of any kind, cast to the AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, String text) {
        List<View> edits = new ArrayList<>();
        collect(d.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText(text);
        positive(d);
        idle();
    }

    private static void positive(Dialog d) {
        // Accepts both AppCompat and framework alert dialogs.
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        idle();
    }

    /** Opens an album's popup menu from its tile's menu button and taps the item (if enabled). */
    private MenuItem popup(ActivityController<FolderHiddenActivity> albums, String name, int itemId) {
        tile(albums, name).findViewById(R.id.albumMoreBut).performClick();
        idle();
        // The popup opens in its own window, so the last window added is searched for its list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                albums.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        List<View> lists = new ArrayList<>();
        collect(windows.get(windows.size() - 1), ListView.class, lists);
        ListView list = (ListView) lists.get(0);
        for (int i = 0; i < list.getCount(); i++) {
            MenuItem item = (MenuItem) list.getItemAtPosition(i);
            if (item.getItemId() == itemId) {
                if (item.isEnabled()) {
                    // Disabled items are returned without a click, so a test can check isEnabled.
                    list.performItemClick(null, i, i);
                    idle();
                }
                return item;
            }
        }
        throw new AssertionError("no menu item");
    }

    private View tile(ActivityController<FolderHiddenActivity> albums, String name) {
        RecyclerView rv = albums.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Titles read as name (count), so matching the name plus " (" keeps Trip from also
            // matching Trip 2.
            if (text(row(rv, i), R.id.title_txt).startsWith(name + " (")) {
                return row(rv, i);
            }
        }
        throw new AssertionError("no album " + name);
    }

    private static List<String> titles(ActivityController<? extends Activity> c) {
        return titles(c.get().findViewById(R.id.recyclerView));
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), R.id.title_txt));
        }
        return out;
    }

    /** The item view at a position, after a layout pass. */
    private static View row(RecyclerView rv, int position) {
        // A fixed 1080 by 4000 pixel layout lets RecyclerView bind every row that fits. A position
        // laid out past that height has no holder and fails the assert.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void collect(View view, Class<?> cls, List<View> out) {
        // Depth first, parent before children, so index 0 is the first match in view order.
        if (cls.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }
}
