/*
 * Tests the settings screen and the screens its preferences open, with LEGACY graphics so a view
 * can be drawn onto a Canvas and ShadowCanvas can report whether a path was drawn. setUp stores
 * PIN 1234 in the "logininfo" table and brings settings up. open taps a preference, checks which
 * activity starts, pauses settings and builds that screen from the captured intent. leaveSettings
 * then resumes and pauses settings and expects it to finish with result code 1234. Helpers find
 * keypad buttons by their text, drag across pattern dots and advance the main looper by fixed
 * virtual times.
 */
package com.midatec.filelocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import common.data.LockerDatabase;
import common.data.SharedState;
import kk.gallerylock.LoginActivity;
import kk.gallerylock.LoginPatternActivity;
import kk.gallerylock.StartUpActivity;
import kk.settings_new.SettingsActivity;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsTest {
    private Activity app;
    /**
     * The default preferences, which the tested screens also read; tests seed values here and
     * assert against them.
     */
    private SharedPreferences prefs;
    /**
     * Kept across a test so settings can be paused, resumed and have its finish state and result
     * code read.
     */
    private ActivityController<SettingsActivity> settings;

    @Before public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ContentValues pin = new ContentValues();
        pin.put("password", "1234");
        // Inserted before settings starts, so both the change-PIN screen and the launcher find an
        // existing PIN "1234".
        new LockerDatabase(RuntimeEnvironment.getApplication()).insert(pin, "logininfo");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private PreferenceFragmentCompat fragment() {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a preference; the screen it opens is started, settings pauses and must stay. */
    private <T extends Activity> ActivityController<T> open(String key, Class<T> cls) {
        // The click only records the next activity; it has to be built by hand from the captured
        // intent.
        fragment().findPreference(key).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The pause stands in for the new screen covering settings, and settings must not finish
        // on this pause, unlike in leaveSettings.
        settings.pause();
        assertFalse(settings.get().isFinishing());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Back in settings from a screen, then the app is left: settings closes with 1234. */
    private void leaveSettings() {
        // Resume models coming back from the screen and pause models leaving the app. Only this
        // sequence makes settings finish with 1234.
        settings.resume().pause();
        assertTrue(settings.get().isFinishing());
        assertEquals(1234, shadowOf(settings.get()).getResultCode());
    }

    private Activity launcher() {
        // A MAIN/LAUNCHER intent, as a home-screen start. After a pattern is saved, this PIN
        // screen hands over to LoginPatternActivity.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Button key(View v, String digit) {
        // Searches depth-first in child order and returns the first Button whose text is exactly
        // digit, or null. A missing digit therefore makes pin fail on a null key.
        if (v instanceof Button && ((Button) v).getText().toString().equals(digit)) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = key(((ViewGroup) v).getChildAt(i), digit);
            if (b != null) return b;
        }
        return null;
    }

    private static void pin(Activity a, String digits) {
        // All digits are clicked before one 600 ms idle, so delayed checks after the last digit
        // run before the asserts.
        for (char d : digits.toCharArray()) key(a.findViewById(R.id.pin_lock_view), "" + d).performClick();
        idle(600);
    }

    /** Drags a finger over the dots (ids 0-8 of the 3x3 grid), lifting it at the end if lift. */
    private static void draw(Activity a, boolean lift, int... dots) {
        View v = a.findViewById(R.id.patter_lock_view);
        // s is the cell size of the centred square grid. x and y stay after the loop, so the lift
        // happens at the last dot.
        float s = Math.min(v.getWidth(), v.getHeight()) / 3f, x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = (v.getWidth() - 3 * s) / 2 + s * (dots[i] % 3 + .5f);
            y = (v.getHeight() - 3 * s) / 2 + s * (dots[i] / 3 + .5f);
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // With lift false the finger stays down, leaving the pattern in progress so pathShown can
        // inspect it mid-draw.
        if (lift) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    private static boolean pathShown(Activity a) {
        View v = a.findViewById(R.id.patter_lock_view);
        // Requires a laid-out view, because createBitmap rejects a zero width or height.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return ((ShadowCanvas) Shadow.extract(c)).hasDrawnPath();
    }

    @Test public void changePin() {
        Activity screen = open("change_pin", kk.gallerylock.PasswordChangeActivity.class).get();
        // A wrong old PIN leaves the screen still asking for the old password.
        pin(screen, "0000");
        assertEquals(screen.getString(R.string.enter_old_password), text(screen, R.id.txtDisplay));
        pin(screen, "1234");
        assertEquals(screen.getString(R.string.create_password_4_8), text(screen, R.id.txtDisplay));
        pin(screen, "5555");
        assertEquals(screen.getString(R.string.re_enter_password), text(screen, R.id.txtDisplay));
        // A mismatched confirmation shows "incorrect". The next two entries run the create and
        // confirm steps again, which shows that the flow restarts at create.
        pin(screen, "6666");
        assertEquals(screen.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        pin(screen, "6666");
        pin(screen, "6666");
        assertEquals(screen.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Cursor rows = new LockerDatabase(screen).openHelper.getReadableDatabase().query("logininfo",
                new String[]{"password"}, null, null, null, null, null);
        // Exactly one row with "6666" shows the PIN was replaced, not appended.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("6666", rows.getString(0));
        leaveSettings();

        Activity lock = launcher();
        // The old PIN is rejected at the launcher, and the new one opens StartUpActivity.
        pin(lock, "1234");
        assertEquals(lock.getString(R.string.wrong_password), text(lock, R.id.txtDisplay));
        pin(lock, "6666");
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void createPatternThenUnlockWithIt() {
        TwoStatePreference lockSwitch = fragment().findPreference("pattern_lock");
        Activity screen = open("pattern_lock", kk.gallerylock.PatternChangesActivity.class).get();
        assertFalse(lockSwitch.isChecked());
        // The "from" extra is "create" because no pattern exists yet.
        assertEquals("create", screen.getIntent().getStringExtra("from"));
        // An unlifted drag shows the path while drawing when "pattern_visible" has its default.
        draw(screen, false, 0, 1);
        assertTrue(pathShown(screen));
        // Three dots are too few, and four dots move on to the confirm step.
        draw(screen, true, 0, 1, 2);
        assertEquals(screen.getString(R.string.connect_4dots), text(screen, R.id.textview_info));
        draw(screen, true, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.redraw_pattern_to_confirm), text(screen, R.id.textview_info));
        // A mismatched confirmation shows the toast and leaves "pattern_lock" off. The next two
        // draws are a fresh create and its confirmation.
        draw(screen, true, 0, 1, 2, 4);
        assertEquals(screen.getString(R.string.pattern_change_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("pattern_lock", false));
        draw(screen, true, 6, 4, 2, 5);
        draw(screen, true, 6, 4, 2, 5);
        assertEquals(screen.getString(R.string.pattern_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getBoolean("pattern_lock", false));
        // The switch reflects the saved preference only after settings resumes.
        settings.resume();
        assertTrue(lockSwitch.isChecked());
        // "pattern_visible" off: the lock screen hides the drawn path
        TwoStatePreference visible = fragment().findPreference("pattern_visible");
        visible.performClick();
        assertFalse(prefs.getBoolean("pattern_visible", true));
        leaveSettings();

        Activity pin = launcher();
        // With the pattern lock on, the PIN screen finishes at once and starts
        // LoginPatternActivity.
        assertTrue(pin.isFinishing());
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(LoginPatternActivity.class.getName(), next.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(LoginPatternActivity.class, next).setup().get();
        // With "pattern_visible" off, a drag in progress draws no path, yet the full pattern still
        // unlocks.
        draw(lock, false, 6, 4);
        assertFalse(pathShown(lock));
        draw(lock, true, 6, 4, 2, 5);
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void recoveryEmailFromSettings() {
        prefs.edit().putString("recovery_mail", "old@example.com").commit();
        ActivityController<kk.gallerylock.RecoveryEmailActivity> c =
                open("recovery_email", kk.gallerylock.RecoveryEmailActivity.class);
        Activity screen = c.get();
        EditText field = screen.findViewById(R.id.email_edittext);
        // The field is prefilled from "recovery_mail".
        assertEquals("old@example.com", field.getText().toString());
        field.setText("new@example.com");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("new@example.com", prefs.getString("recovery_mail", ""));
        assertTrue(screen.isFinishing());
        // The screen closes with RESULT_CANCELED, not 1234, and settings still closes on leave.
        c.pause();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        leaveSettings();
    }

    @Test public void intruderSelfies() throws Exception {
        File dir = new File(SharedState.lockedDir + "/intruder");
        dir.mkdirs();
        File old = new File(dir, "1.jpg"), recent = new File(dir, "2.jpg");
        old.createNewFile();
        recent.createNewFile();
        old.setLastModified(1600000000000L);
        recent.setLastModified(1700000000000L);
        // A count of 2 makes the hints block and its formatted text appear on the first visit.
        prefs.edit().putInt("new_intruder_count", 2).commit();

        ActivityController<kk.settings_new.IntruderViewActivity> c =
                open("intruder_selfies", kk.settings_new.IntruderViewActivity.class);
        Activity screen = c.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hints_container).getVisibility());
        assertEquals(String.format(screen.getString(R.string.new_intruder_selfies_captured), 2),
                text(screen, R.id.new_intruder_count_text));
        ListView list = screen.findViewById(R.id.listview1);
        assertEquals(2, list.getChildCount());
        // Uses the default locale, so it must match the one the rows are formatted with; rows run
        // newest first.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a");
        assertEquals(format.format(new Date(recent.lastModified())),
                ((TextView) list.getChildAt(0).findViewById(R.id.time_text)).getText().toString());
        assertEquals(format.format(new Date(old.lastModified())),
                ((TextView) list.getChildAt(1).findViewById(R.id.time_text)).getText().toString());

        list.getChildAt(0).findViewById(R.id.imagechild1).performClick();
        // The switch to the full image needs 250 ms of looper time; the list is hidden meanwhile.
        idle(250);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fullimage1).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The first back only closes the full image. A second back (below) finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fullimage1).getVisibility());

        // Row 1 is the older file. Only that file is deleted, and the adapter shrinks to 1.
        list.getChildAt(1).findViewById(R.id.intruder_delete).performClick();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(1, list.getAdapter().getCount());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        c.pause();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Reopening after settings resumes shows no hints, because the first visit reset the
        // count.
        settings.resume();
        screen = open("intruder_selfies", kk.settings_new.IntruderViewActivity.class).get();
        assertEquals(View.GONE, screen.findViewById(R.id.hints_container).getVisibility());
    }

    @Test public void aboutOpensStorePage() {
        ActivityController<kk.gallerylock.OurAppsActivity> c = open("about", kk.gallerylock.OurAppsActivity.class);
        Activity screen = c.get();
        ListView list = screen.findViewById(R.id.other_notify_listview);
        // Five entries, with the ad-free entry visible.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adfree_version).getVisibility());
        // The first entry opens a store page through an ACTION_VIEW intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.midatec.filecleaner", store.getDataString());
        // Pause alone keeps the screen. Resume then pause finishes it with 1234, the same sequence
        // leaveSettings uses for settings.
        c.pause();
        assertFalse(screen.isFinishing());
        c.resume().pause();
        assertTrue(screen.isFinishing());
        assertEquals(1234, shadowOf(screen).getResultCode());
        // the 1234 of a screen left closes settings too
        shadowOf(settings.get()).receiveResult(screen.getIntent(), 1234, null);
        assertTrue(settings.get().isFinishing());
        assertEquals(1234, shadowOf(settings.get()).getResultCode());
    }
}
