/*
 * Drives the app under Robolectric from its launcher entry onward. Each test seeds the default
 * SharedPreferences and LockerDatabase tables, launches the manifest's launcher activity, and
 * moves from screen to screen by building the activity named in the intent the previous screen
 * started. Input goes through real views: type clicks keypad buttons found by their label and then
 * runs the main looper, and draw sends one touch gesture across the pattern view's grid. Intruder
 * photos are checked through two fake cameras registered with ShadowCamera, the files under
 * SharedState.lockedDir and the new_intruder_count preference.
 */
package com.midatec.filelocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import common.data.LockerDatabase;
import common.data.SharedState;
import common.model.LockType;
import common.util.FileDeleter;
import kk.gallerylock.LoginActivity;
import kk.gallerylock.LoginPatternActivity;
import kk.gallerylock.MyApplication;
import kk.gallerylock.RecoveryEmailActivity;
import kk.gallerylock.StartUpActivity;
import kk.imagelocker.FolderHiddenActivity;
import kk.imagelocker.TrashActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Start, first run, PIN and pattern unlock, the lock-screen menu, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLockTest {
    /**
     * JUnit makes a new instance for each test, so these three fields are built against that
     * test's freshly reset Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The tests need this handle to see the same rows the app reads and writes; the logininfo
     * check in the first-run test depends on that.
     */
    private final LockerDatabase db = new LockerDatabase(app);

    /** Starts the manifest's launcher activity as a launcher does. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // Resolving the launcher entry, rather than naming a class, also checks that the manifest
        // routes the launcher correctly; get(0) throws if no activity matches.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String cls = app.getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo.name;
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before a test taps or measures them.
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup();
    }

    /** Starts the screen that `from` fired last, with its intent. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes and returns one started intent per call, so repeated
        // calls step through the starts; a null here fails on the next line with a
        // NullPointerException rather than an assertion message.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building from the same intent carries its extras to the new screen, as a real start
        // would.
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Taps the PIN on the keypad's digit buttons and lets the 200 ms handling run. */
    private static void type(Activity a, String pin) {
        // Each character is looked up as a Button whose text is exactly that character, searched
        // over the whole window; tap's boolean result is not checked.
        for (char c : pin.toCharArray()) tap(a.getWindow().getDecorView(), String.valueOf(c));
        // 250 ms is longer than the 200 ms delay named above, so the PIN check has run before the
        // caller's next assertion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Depth-first search from v in child order: the first Button whose text equals label is
     * clicked and true is returned, false when nothing matches.
     */
    private static boolean tap(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    /** Drags a finger over the dots (id = row * 3 + column) of the pattern view. */
    private static void draw(Activity a, int... dots) {
        View v = a.findViewById(R.id.patter_lock_view);
        // Assumes a square grid of side min(width, height) centred in the view; for a 600 x 900
        // view cell is 200, left 0 and top 150, so dot 5 (row 1, column 2) is hit at (500, 450).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        float left = (v.getWidth() - 3 * cell) / 2, top = (v.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        // Runs dots.length + 1 times: DOWN on the first dot, MOVE to each later dot, then UP on
        // the last dot with its index clamped; for 0, 1, 2 this is DOWN 0, MOVE 1, MOVE 2, UP 2.
        // An empty dots array throws on dots[-1].
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + cell * (d % 3 + .5f), top + cell * (d / 3 + .5f), 0));
        }
        // idle() runs only the work already due and does not advance the clock, so anything posted
        // with a delay stays pending.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A past first run: the PIN and the recovery email saved. */
    private void savePin(String pin) {
        // The PIN goes in as one logininfo row, and commit() writes the address at once, so both
        // are in place before the launch.
        ContentValues cv = new ContentValues();
        cv.put("password", pin);
        db.insert(cv, "logininfo");
        prefs.edit().putString("recovery_mail", "me@mail.org").commit();
    }

    private void addRow(String table, String name, LockType type) {
        ContentValues cv = new ContentValues();
        // fileid joins the name with type's string form, so the same name under different types
        // gives distinct ids; type itself is stored as the ordinal.
        cv.put("fileid", name + type);
        cv.put("foldername", "My folder");
        cv.put("filename", name);
        cv.put("type", type.ordinal());
        db.insert(cv, table);
    }

    /** A back camera (0) and a front one (1); grant gives CAMERA, so a wrong try can take the photo. */
    private File cameras(boolean grant) {
        // Ids 0 and 1 are registered, so the app can find a front-facing camera; assertIntruders
        // expects id 1 to be the one that was opened.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only the expected folder is returned and nothing is created here, so a missing folder
        // counts as zero photos.
        return new File(SharedState.lockedDir, "intruder");
    }

    private void assertIntruders(File dir, int photos) {
        // Both the files in dir (0 when dir is absent) and the new_intruder_count preference must
        // equal photos; the camera id is only checked when a photo is expected.
        assertEquals(photos, dir.exists() ? dir.list().length : 0);
        assertEquals(photos, prefs.getInt("new_intruder_count", 0));
        if (photos > 0) assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
    }

    @Test public void firstRunCreatesPinAndRecoveryEmailThenOpensHome() throws Exception {
        // Two accounts share one address under different types and a third name is not an address;
        // the recovery list is later expected to show one entry only.
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("me@mail.org", "com.google"));
        shadowOf(accounts).addAccount(new Account("me@mail.org", "com.other"));
        shadowOf(accounts).addAccount(new Account("Bob", "com.chat"));
        Activity login = launch().get();
        assertTrue(app instanceof MyApplication);
        // Launching must have run the Application's setup, which leaves lockedDir in a hidden
        // folder on external storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/.fileLockEncryptedFiles", SharedState.lockedDir);
        assertTrue(login instanceof LoginActivity);
        assertEquals(app.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));

        type(login, "1234");
        assertEquals(app.getString(R.string.re_enter_password), text(login, R.id.txtDisplay));
        // A re-entry that differs (1234, then 5678) toasts incorrect and returns to the create
        // prompt rather than the re-enter prompt.
        type(login, "5678");
        assertEquals(app.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        type(login, "4321");
        type(login, "4321");
        // group_concat over every row gives just "4321", which proves exactly one row was saved
        // and the rejected 1234 was not.
        assertEquals("4321", DatabaseUtils.stringForQuery(db.openHelper.getReadableDatabase(),
                "select group_concat(password) from logininfo", null));

        RecoveryEmailActivity mail = next(login, RecoveryEmailActivity.class).get();
        assertTrue(login.isFinishing());
        // Back is ignored on the recovery screen, so the user cannot leave without a saved
        // address.
        mail.onBackPressed();
        assertFalse(mail.isFinishing());
        RoboMenuItem done = new RoboMenuItem(R.id.action_done);
        mail.onOptionsItemSelected(done);
        assertEquals(app.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        EditText field = mail.findViewById(R.id.email_edittext);
        field.setText("me@mail");
        mail.onOptionsItemSelected(done);
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // Neither the empty nor the malformed address may reach the preference.
        assertEquals("", prefs.getString("recovery_mail", ""));

        ListView list = mail.findViewById(R.id.mailids_listview);
        // Three accounts yield one list entry: the duplicate address and the non-address name are
        // dropped.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("me@mail.org", field.getText().toString());
        mail.onOptionsItemSelected(done);
        assertEquals("me@mail.org", prefs.getString("recovery_mail", ""));
        // Saving the address hands over to the home screen.
        next(mail, StartUpActivity.class);
        assertTrue(mail.isFinishing());
    }

    @Test public void savedPinUnlocksAndWrongOnesTakeOneIntruderPhoto() throws Exception {
        savePin("2468");
        File intruders = cameras(true);
        Activity login = launch().get();
        // With a PIN already saved, the screen asks for it instead of creating one.
        assertEquals(app.getString(R.string.enter_password), text(login, R.id.txtDisplay));
        type(login, "1111");
        assertEquals(app.getString(R.string.wrong_password), text(login, R.id.txtDisplay));
        // One wrong try shows wrong_password but takes no photo.
        assertIntruders(intruders, 0);
        type(login, "1111");
        type(login, "1357");
        // The third wrong try takes exactly one photo, with the front camera.
        assertIntruders(intruders, 1);
        // Wrong PINs start no screen; only the right PIN, next, opens home.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        type(login, "2468");
        next(login, StartUpActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test public void intruderPhotoWaitsForTheCameraGrant() throws Exception {
        savePin("2468");
        File intruders = cameras(false);
        Activity login = launch().get();
        type(login, "1111");
        type(login, "1111");
        type(login, "1111");
        // Without CAMERA, three wrong tries leave no photo and no count.
        assertIntruders(intruders, 0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        type(login, "1111");
        // After the grant, the fourth wrong try takes the photo, so a try past the third still
        // triggers one.
        assertIntruders(intruders, 1);
    }

    @Test public void launcherStaysOnPinUnlessPatternLockIsOnAndSaved() throws Exception {
        // pattern_lock is on but no pattern is saved and no PIN row exists, so the launcher must
        // stay on PIN creation instead of handing over.
        prefs.edit().putString("recovery_mail", "me@mail.org").putBoolean("pattern_lock", true).commit();
        Activity login = launch().get();
        assertFalse(login.isFinishing());
        // A PIN created once a recovery email exists opens home at once.
        type(login, "1234");
        type(login, "1234");
        next(login, StartUpActivity.class);

        // The opposite case: a pattern is saved but pattern_lock is off, and the launcher asks for
        // the PIN.
        prefs.edit().putBoolean("pattern_lock", false).commit();
        // The same "0125" string that the next test unlocks by drawing dots 0, 1, 2 and 5.
        FileDeleter.savePattern("0125", app);
        login = launch().get();
        assertFalse(login.isFinishing());
        assertEquals(app.getString(R.string.enter_password), text(login, R.id.txtDisplay));
    }

    @Test public void patternLockHandsOverUnlocksAndSwitchesToPin() throws Exception {
        savePin("2468");
        prefs.edit().putBoolean("pattern_lock", true).putString("intruder_time", "2").commit();
        FileDeleter.savePattern("0125", app);
        File intruders = cameras(true);
        Activity login = launch().get();
        // With pattern_lock on and a pattern saved, the launcher PIN screen finishes at once and
        // hands over to the pattern screen.
        assertTrue(login.isFinishing());
        Activity pattern = next(login, LoginPatternActivity.class).get();

        // Its menu switches to the PIN screen, which offers the way back.
        pattern.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        assertTrue(pattern.isFinishing());
        Activity pin = next(pattern, LoginActivity.class).get();
        assertFalse(pin.isFinishing());
        Toolbar bar = pin.findViewById(R.id.my_awesome_toolbar);
        // The PIN screen shows the menu item for switching back when it was opened from the
        // pattern screen.
        assertTrue(bar.getMenu().findItem(R.id.action_pattern_lock).isVisible());
        pin.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        pattern = next(pin, LoginPatternActivity.class).get();

        // 0, 1, 2 is only the start of the saved 0, 1, 2, 5 and counts as wrong.
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.try_again), text(pattern, R.id.textview_info));
        draw(pattern, 0, 1, 2);
        // Two wrong drawings take no photo.
        assertIntruders(intruders, 0);
        // The right dots in reverse order are also wrong; this third wrong drawing takes the one
        // photo.
        draw(pattern, 5, 2, 1, 0);
        assertIntruders(intruders, 1);
        assertEquals(null, shadowOf(pattern).getNextStartedActivity());
        // The saved order unlocks and opens home.
        draw(pattern, 0, 1, 2, 5);
        next(pattern, StartUpActivity.class);
    }

    @Test public void lockScreenMenuMailsPinSharesAndLeaves() throws Exception {
        savePin("2468");
        // The address savePin stored is removed, so the menu has no address to mail to.
        prefs.edit().remove("recovery_mail").commit();
        ActivityController<? extends Activity> c = launch();
        Activity login = c.get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        assertEquals("No recovery email is saved", ShadowToast.getTextOfLatestToast());
        // Without an address, only the toast appears and no intent is started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        prefs.edit().putString("recovery_mail", "me@mail.org").commit();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        // With an address, a SENDTO mailto intent goes to it with the saved PIN in its text.
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("me@mail.org", mail.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{"me@mail.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2468"));
        // Pausing while the mail app is opened must leave the lock screen alive.
        c.pause();
        assertFalse(login.isFinishing());
        c.resume();

        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Home starts the launcher home intent, and unlike the pause above, the next pause
        // finishes the screen with result code 1234.
        login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        c.pause();
        assertTrue(login.isFinishing());
        assertEquals(1234, shadowOf(login).getResultCode());
    }

    /**
     * A 1000dp-tall screen lets all five tiles be laid out as RecyclerView children, which counts
     * and getChildAt rely on.
     */
    @Config(qualifiers = "h1000dp")
    @Test public void homeTilesCountLockedFilesAndOpenTheirScreens() throws Exception {
        savePin("2468");
        // The expected "2 1 0 0 1" shows that the empty-named image row is not counted and that
        // the fifth tile counts trashtable rows.
        addRow("lockedfiles", "a.jpg", LockType.IMAGES);
        addRow("lockedfiles", "b.jpg", LockType.IMAGES);
        addRow("lockedfiles", "", LockType.IMAGES);
        addRow("lockedfiles", "c.mp4", LockType.VIDEOS);
        addRow("trashtable", "d.mp3", LockType.MUSICS);
        Activity login = launch().get();
        type(login, "2468");
        ActivityController<StartUpActivity> c = next(login, StartUpActivity.class);
        StartUpActivity home = c.get();
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        assertEquals("2 1 0 0 1", counts(tiles));
        View bin = tiles.getChildAt(4);
        assertEquals(app.getString(R.string.recycle_bin),
                ((TextView) bin.findViewById(R.id.title_txt)).getText().toString());

        // Tile 1 opens the folder screen with LockType.VIDEOS as lock_type.
        tiles.getChildAt(1).performClick();
        Intent videos = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderHiddenActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(LockType.VIDEOS, videos.getSerializableExtra("lock_type"));
        // Stopping home, adding a VIDEOS row and restarting must refresh the counts; the 100 ms
        // idle lets delayed work from the restart run before counts are read.
        c.pause().stop();
        assertFalse(home.isFinishing());
        addRow("lockedfiles", "e.mp4", LockType.VIDEOS);
        c.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2 2 0 0 1", counts(tiles));

        tiles.getChildAt(4).performClick();
        Intent trash = shadowOf(home).getNextStartedActivity();
        assertEquals(TrashActivity.class.getName(), trash.getComponent().getClassName());
        // The opened screen was left: its 1234 closes home too.
        shadowOf(home).receiveResult(trash, 1234, null);
        assertTrue(home.isFinishing());
        assertEquals(1234, shadowOf(home).getResultCode());
    }

    private static String counts(RecyclerView tiles) {
        // Joins the count_txt text of each laid-out tile with single spaces, in child order, such
        // as "2 1 0 0 1"; tiles the RecyclerView has not created are absent.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            s.append(i == 0 ? "" : " ").append(((TextView) tiles.getChildAt(i).findViewById(R.id.count_txt)).getText());
        }
        return s.toString();
    }
}
