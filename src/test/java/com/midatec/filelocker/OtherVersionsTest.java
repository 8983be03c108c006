/*
 * Drives several screens under Robolectric by building each activity from an explicit intent: the
 * pattern lock, the storage chooser with its file browser, the video and audio player, the
 * recycler player view and the intruder photo list. Each test first seeds the state those screens
 * read: a saved pattern, preferences, SharedState.fileList, a shadow camera or media metadata, or
 * files under SharedState.lockedDir/intruder. It then simulates touches, clicks and listener
 * callbacks. Loading that finishes asynchronously is awaited with settle before any assertion, and
 * draw turns dot ids into touch points at the centres of a square 3x3 grid.
 */
package com.midatec.filelocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.midatec.videoplayer.RecyclerVideoPlayerView;

import common.data.SharedState;
import common.model.FileItem;
import common.model.LockType;
import common.util.FileDeleter;
import kk.fileman.FileViewerActivity;
import kk.gallerylock.LoginActivity;
import kk.gallerylock.StartUpActivity;
import kk.lock.PatternActivity;
import kk.main.StorageChooserActivity;
import kk.main.VideoPlayerActivity;
import kk.settings.IntruderViewActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The screens of other versions, started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    /**
     * Robolectric's application, used as the Context for preferences, intents, granted permissions
     * and the audio service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and lets background work land) until the condition holds. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each a 10 ms real sleep so worker threads can post, then 50 ms of
        // virtual main-looper time: roughly 1 s real and 5 s virtual in all. The condition is
        // tested before each round, so a condition already true costs nothing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A timeout fails here instead of letting later asserts run against half-loaded views.
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and every call obtains a fresh event.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the dots (ids row * 3 + column) on the 3x3 pattern grid, as a finger would. */
    private static void draw(PatternLockView v, int... ids) {
        // The grid is taken as a centred square on the smaller side. For a 300x500 view, side is
        // 300 and cell is 100, so the vertical offset is 100 and dot 4 (row 1, column 1) lands at
        // (150, 250).
        float side = Math.min(v.getWidth(), v.getHeight()), cell = side / 3;
        for (int i = 0; i < ids.length; i++) {
            float x = (v.getWidth() - side) / 2 + cell * (ids[i] % 3 + 0.5f);
            float y = (v.getHeight() - side) / 2 + cell * (ids[i] / 3 + 0.5f);
            // Only the first dot gets DOWN and the rest get MOVE, so the whole list is one
            // continuous stroke. With a single id, DOWN and UP are sent at the same point.
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == ids.length - 1) touch(v, MotionEvent.ACTION_UP, x, y);
        }
    }

    private PatternActivity openPatternLock() throws InterruptedException {
        // Saved before create so the lock has a pattern to compare against; "0124" is the top row
        // plus the centre dot.
        FileDeleter.savePattern("0124", app);
        ActivityController<PatternActivity> c = Robolectric.buildActivity(PatternActivity.class).create();
        PatternActivity a = c.get();
        // Right after create, the loading content shows and the login content is hidden; the
        // checks below wait for these to swap.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_content).getVisibility());
        c.start().postCreate(null).resume().visible();
        // Also waits for a laid-out pattern view, because draw scales by its width and height and
        // a zero size would send every touch to the corner.
        settle(() -> a.findViewById(R.id.login_content).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.loading_content).getVisibility() == View.GONE
                && a.findViewById(R.id.patter_lock_view).getWidth() > 0);
        // The settle condition cannot see when the pattern has been read, so this extra real sleep
        // gives the IO thread time to finish.
        Thread.sleep(100); // the saved pattern is read on an IO thread
        return a;
    }

    @Test public void patternLockLeavesLoadingAndUnlocksOnSavedPattern() throws Exception {
        PatternActivity a = openPatternLock();
        // Dots 0, 1, 2, 4 match the pattern saved in openPatternLock, so the screen starts
        // StartUpActivity and finishes.
        draw(a.findViewById(R.id.patter_lock_view), 0, 1, 2, 4);
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test public void wrongPatternsTakeOneIntruderPhotoPastTheLimit() throws Exception {
        // An "intruder_time" of "1", the camera permission and a front-facing camera are all set
        // up before the activity starts, so a photo can be taken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("intruder_time", "1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        PatternActivity a = openPatternLock();
        PatternLockView lock = a.findViewById(R.id.patter_lock_view);
        File intruders = new File(SharedState.lockedDir, "intruder");

        // One wrong pattern only shows the retry text and creates no intruder folder.
        draw(lock, 0, 1, 2);
        assertEquals(a.getString(R.string.try_again), ((TextView) a.findViewById(R.id.textview_info)).getText().toString());
        assertFalse(intruders.exists());
        // After two more wrong attempts, both the new-intruder counter and the folder hold exactly
        // one photo, not one per failed attempt.
        draw(lock, 0, 1, 2);
        draw(lock, 6, 7, 8);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("new_intruder_count", 0));
        assertEquals(1, intruders.list().length);
        // Wrong patterns neither close the lock nor start another screen.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void patternMenuSharesAndForgotLeadsToPinScreen() throws Exception {
        PatternActivity a = openPatternLock();
        // Share opens a chooser that wraps an ACTION_SEND intent and leaves the lock open.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(a.isFinishing());

        // Forget shows a dialog. The looper is idled so it appears, and again after the positive
        // click so the resulting navigation runs.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent pin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The PIN screen stays although the pattern lock is on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pattern_lock", true).commit();
        // The same intent keeps the PIN screen open even with "pattern_lock" on; a plain launcher
        // intent is redirected instead.
        assertFalse(Robolectric.buildActivity(LoginActivity.class, pin).setup().get().isFinishing());
    }

    private StorageChooserActivity chooser() {
        // Both extras are what the chooser forwards; the test later checks that "output_Folder"
        // reaches the file browser.
        Intent in = new Intent(app, StorageChooserActivity.class)
                .putExtra("lock_type", LockType.OTHER_FIELS).putExtra("output_Folder", "Docs");
        return Robolectric.buildActivity(StorageChooserActivity.class, in).setup().get();
    }

    @Test public void storageChooserOpensBrowserAtPhoneMemoryAndClosesOn1111() throws Exception {
        StorageChooserActivity c = chooser();
        c.findViewById(R.id.phone_memory_relative_container).performClick();
        // Phone memory opens FileViewerActivity for a result, and the chooser stays open while it
        // waits.
        Intent open = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(FileViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Docs", open.getStringExtra("output_Folder"));
        assertFalse(c.isFinishing());

        // The browser is built from the same intent, and its root label shows the phone memory
        // path once its asynchronous load lands.
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, open).setup().get();
        TextView path = viewer.findViewById(R.id.fileRootTxt);
        settle(() -> path.getText().toString().equals("Path : " + common.util.StoragePaths.getPhoneMemoryPath()));

        // A result code of 1111 closes the chooser with RESULT_CANCELED.
        shadowOf(c).receiveResult(open, 1111, null);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());

        // A fresh chooser shows the other path: a RESULT_OK from the browser is passed on as the
        // chooser's own result.
        StorageChooserActivity other = chooser();
        other.findViewById(R.id.phone_memory_relative_container).performClick();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    /**
     * Every item has the path "d", so the player resolves it to lockedDir + "/d/" + id; the name
     * is used for titles and for choosing what can play.
     */
    private static FileItem item(String id, String name) {
        FileItem f = new FileItem();
        f.setFileId(id);
        f.setFileName(name);
        f.setFilePath("d");
        return f;
    }

    @Test public void videoPlayerPlaysFromPositionSwipesBrightnessAndMovesOn() throws Exception {
        // List order decides navigation: position 1 is clip.mp4 (id 2), and the next playable item
        // after it is song.mp3 (id 3), because doc.pdf is skipped.
        SharedState.fileList = new ArrayList<>(Arrays.asList(
                item("1", "notes.txt"), item("2", "clip.mp4"), item("4", "doc.pdf"), item("3", "song.mp3")));
        String base = SharedState.lockedDir + "/d/";
        // The metadata is keyed by the locked file's path, not its name, because that path is what
        // the player reads.
        ShadowMediaMetadataRetriever.addMetadata(base + "3", MediaMetadataRetriever.METADATA_KEY_TITLE, "My song");
        Intent in = new Intent(app, VideoPlayerActivity.class)
                .putExtra("position", 1).putExtra("lock_type", LockType.OTHER_FIELS);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at a known 5 so the right-half swipe below can be checked as a drop to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, in).setup().get();
        VideoView video = p.findViewById(R.id.player);
        settle(() -> shadowOf(video).getVideoURIString() != null);
        // The URI ends in the file id, not "clip.mp4".
        assertTrue(shadowOf(video).getVideoURIString().endsWith(base + "2"));

        // The player view: remaining time, and play/pause from its button.
        shadowOf(video).setDuration(65000);
        // onPrepared starts playback, and the label shows the time left: 65000 ms at position 0 is
        // 1 min 5 s, so "01:05".
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals("01:05", ((TextView) p.findViewById(R.id.currentTime)).getText().toString());
        ImageView play = p.findViewById(R.id.playButton);
        // A tap fades the controls out; the button pressed during the fade keeps them shown.
        touch(video, MotionEvent.ACTION_DOWN, 1, 1);
        touch(video, MotionEvent.ACTION_UP, 1, 1);
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, p.findViewById(R.id.mediaControls).getVisibility());

        // Up on the left half: two steps of half a brightness level each.
        float x = video.getWidth() / 4f, y = video.getHeight() / 2f;
        touch(video, MotionEvent.ACTION_DOWN, x, y);
        touch(video, MotionEvent.ACTION_MOVE, x, y - 100);
        touch(video, MotionEvent.ACTION_MOVE, x, y - 200);
        TextView level = p.findViewById(R.id.brigthnessIcon);
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals("1", level.getText().toString());
        // Level 1 gives a window brightness of 1/30, and the level label is hidden again on
        // ACTION_UP.
        assertEquals(1 / 30f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        touch(video, MotionEvent.ACTION_UP, x, y - 200);
        assertEquals(View.GONE, level.getVisibility());
        // Down on the right half: four quarter steps lower the volume by one.
        touch(video, MotionEvent.ACTION_DOWN, 3 * x, y);
        // Four 50 px moves make 200 px downward in all.
        for (int i = 1; i <= 4; i++) touch(video, MotionEvent.ACTION_MOVE, 3 * x, y + 50 * i);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(video, MotionEvent.ACTION_UP, 3 * x, y + 200);

        // The end moves on to the next playable item, an audio file with its title and cover.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // 600 ms of looper time lets the delayed switch to the next item run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(video).getVideoURIString().endsWith(base + "3"));
        TextView title = p.findViewById(R.id.audioName);
        // The title comes from the metadata added for id 3, and the audio icon is shown instead of
        // video.
        settle(() -> "My song".contentEquals(title.getText()));
        assertEquals(View.VISIBLE, p.findViewById(R.id.audioIcon).getVisibility());
        assertFalse(p.isFinishing());

        // The last item's end closes the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(p.isFinishing());
    }

    @Test public void videoPlayerClosesAtEndWhenPlayNextIsOff() throws Exception {
        // With "play_next" false, the end of the first item closes the player even though b.mp4
        // follows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("play_next", false).commit();
        SharedState.fileList = new ArrayList<>(Arrays.asList(item("1", "tune.mp3"), item("2", "b.mp4")));
        // With no position extra, playback starts at index 0, id 1.
        Intent in = new Intent(app, VideoPlayerActivity.class).putExtra("lock_type", LockType.OTHER_FIELS);
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, in).setup().get();
        VideoView video = p.findViewById(R.id.player);
        settle(() -> shadowOf(video).getOnCompletionListener() != null);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/d/1"));
        // A song without a title tag shows its own name, not the locked file's id.
        TextView title = p.findViewById(R.id.audioName);
        // No metadata was added for this path, so the label falls back to the item's file name.
        settle(() -> title.getText().length() > 0);
        assertEquals("tune.mp3", title.getText().toString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(p.isFinishing());
    }

    @Test public void recyclerPlayerViewShowsRemainingTimeAndTogglesPlay() throws Exception {
        // The view is built directly with an empty attribute set. onFinishInflate is protected, so
        // it is called by reflection to bind the child views.
        RecyclerVideoPlayerView view = new RecyclerVideoPlayerView(app, Robolectric.buildAttributeSet().build());
        Method inflated = View.class.getDeclaredMethod("onFinishInflate");
        inflated.setAccessible(true);
        inflated.invoke(view); // as when inflated from a layout
        // With false as the second argument, onPrepared below does not start playback.
        view.setVideo("/sdcard/a.mp4", false);
        VideoView video = view.findViewById(R.id.player);
        shadowOf(video).setDuration(3725000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(video.isPlaying());
        // At an hour or more, the label adds an hour field that is not zero-padded, unlike the
        // "01:05" form used below an hour.
        assertEquals("1:02:04", ((TextView) view.findViewById(R.id.currentTime)).getText().toString());
        view.findViewById(R.id.playButton).performClick();
        assertTrue(video.isPlaying());
        // A tap fades the controls out; the button pressed during the fade keeps them shown.
        touch(video, MotionEvent.ACTION_DOWN, 1, 1);
        view.findViewById(R.id.playButton).performClick();
        assertFalse(video.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mediaControls).getVisibility());
    }

    @Test public void intruderListShowsNewestFirstOpensAndDeletes() throws Exception {
        File folder = new File(SharedState.lockedDir, "intruder");
        folder.mkdirs();
        File older = new File(folder, "1.jpg"), newer = new File(folder, "2.jpg");
        older.createNewFile();
        newer.createNewFile();
        // The two times differ, so the list order can be checked; only their relative order
        // matters.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_500_000_000_000L);
        // A count of 2 drives the "new selfies" text, and opening the screen resets the count to
        // 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("new_intruder_count", 2).commit();

        IntruderViewActivity a = Robolectric.buildActivity(IntruderViewActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        settle(() -> list.getChildCount() == 2);
        assertEquals("2 new intruder selfie(s) captured",
                ((TextView) a.findViewById(R.id.new_selfies_text)).getText().toString());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("new_intruder_count", -1));
        // Rows render times with this pattern in English; row 0 carries the newer file's time, so
        // the newest comes first.
        String newest = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.ENGLISH).format(new Date(newer.lastModified()));
        View row = list.getChildAt(0);
        assertEquals(newest, ((TextView) row.findViewById(R.id.time_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());

        // Tapping the image opens the full view, and back returns to the list without finishing.
        row.findViewById(R.id.imagechild1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_image1).getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(a.isFinishing());

        // Deleting the first row removes only the newer file. Deleting the last row empties the
        // folder and shows the empty view.
        row.findViewById(R.id.intruder_delete).performClick();
        settle(() -> list.getChildCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        list.getChildAt(0).findViewById(R.id.intruder_delete).performClick();
        settle(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, folder.list().length);
    }
}
