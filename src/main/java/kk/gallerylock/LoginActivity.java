/*
 * Shows a four-digit PIN pad that either unlocks the app with the stored PIN or, when none is
 * stored yet, creates one by asking for it twice. onCreate picks the mode once through
 * passwordSet. Each completed PIN goes from the pad's listener, after a short delay, to
 * handlePinEntry. That method compares it with the inherited savedPassword or with
 * pendingPassword. A correct PIN calls onUnlocked, while wrong ones count toward an intruder
 * threshold read from shared preferences, and the toolbar menu can switch to the pattern screen,
 * share the app or start password recovery.
 */
package kk.gallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.midatec.filelocker.R;

import common.util.AppNavigation;

import java.text.DateFormat;
import java.util.Date;

public class LoginActivity extends BaseLockActivity {

    private TextView displayText;
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private MenuItem patternMenuItem;
    /**
     * Set only in onCreate from hasSavedPassword; true selects the unlock branch of handlePinEntry
     * and false the create-and-confirm branch.
     */
    private boolean passwordSet;
    private Handler handler = new Handler();
    private PinLockListener pinLockListener = new PinLockListener() {
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }

        @Override
        public void onComplete(String pin) {
            // Checking runs 200 ms after the fourth digit rather than inside the callback, so the
            // filled dots stay on screen for that time before handlePinEntry may reset the pad.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlePinEntry(pin);
                }
            }, 200);
        }

        @Override
        public void onEmpty() {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.login_activity_menu, menu);
        patternMenuItem = menu.findItem(R.id.action_pattern_lock);
        // The switch-to-pattern item is shown only when the "fromPatternLock" extra is present,
        // which LoginPatternActivity adds when it opens this screen.
        if (getIntent().hasExtra("fromPatternLock")) patternMenuItem.setVisible(true);
        else patternMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppNavigation.goHome(LoginActivity.this);
                break;
            case R.id.action_pattern_lock:
                // This screen finishes right after starting the pattern screen, so the two lock
                // screens replace each other instead of stacking.
                startActivityForResult(new Intent(this, LoginPatternActivity.class),
                        0);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
                finish();
                break;
            case R.id.action_share:
                AppNavigation.shareApp(this, getString(R.string.share_app_msg));
                break;
            case R.id.action_forget_bin:
                forgotPassword();
                break;
        }
        return true;
    }

    /**
     * With a stored PIN, a match unlocks and a mismatch resets the pad and counts a failure.
     * Without one, the first entry is held in pendingPassword and the second must equal it. For
     * example, 1234 then 1234 saves 1234, while 1234 then 4321 clears pendingPassword and starts
     * creation over.
     */
    private void handlePinEntry(String pin) {
        if (passwordSet) {
            if (savedPassword.equals(pin)) onUnlocked();
            else {
                displayText.setText(getString(R.string.wrong_password));
                pinLockView.resetPinLockView();
                // intruderCaptured is not cleared anywhere in this class, so after one successful
                // capture further wrong PINs here no longer add to new_intruder_count.
                failedAttempts++;
                // once the allowed number of wrong attempts is exceeded, record one intruder
                if (failedAttempts > Integer
                        .parseInt(prefs
                                .getString("intruder_time", "1"))
                        && !intruderCaptured && captureIntruder()) {
                    // The counter only grows when captureIntruder reports success; commit writes
                    // it synchronously.
                    intruderCaptured = true;
                    prefs.edit()
                            .putInt("new_intruder_count",
                                    prefs.getInt("new_intruder_count", 0) + 1)
                            .commit();
                }
            }
        } else {
            if (TextUtils.isEmpty(pendingPassword)) {
                pendingPassword = pin;
                displayText.setText(getString(R.string.re_enter_password));
                pinLockView.resetPinLockView();
            } else {
                if (pendingPassword.equals(pin)) {
                    DateFormat dateFormat = DateFormat
                            .getDateTimeInstance();
                    Date date = new Date();
                    String strDate = dateFormat.format(date);
                    // Deleting every row before the insert keeps logininfo at a single row holding
                    // the newest PIN and the time it was set.
                    database.deleteAll("logininfo");
                    ContentValues cv = new ContentValues();
                    cv.put("password", pin);
                    cv.put("datetxt", strDate);
                    database.insert(cv, "logininfo");
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.password_saved),
                            Toast.LENGTH_LONG).show();
                    // startSetupIfNeeded is tried first; only when it returns false does the new
                    // PIN unlock straight away.
                    if (!startSetupIfNeeded()) onUnlocked();
                } else {
                    Toast.makeText(this, getString(R.string.incorrect),
                            Toast.LENGTH_LONG).show();
                    pendingPassword = "";
                    displayText
                            .setText(getString(R.string.create_password_4_8));
                    pinLockView.resetPinLockView();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        displayText = findViewById(R.id.txtDisplay);
        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinLockListener);
        // With the length fixed at four, onComplete fires exactly when the fourth digit is
        // entered.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
        indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
        if (hasSavedPassword()) {
            displayText.setText(getString(R.string.enter_password));
            passwordSet = true;
        } else {
            displayText.setText(getString(R.string.create_password_4_8));
            passwordSet = false;
        }
    }
}
