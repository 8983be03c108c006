/*
 * Unlocks the app by comparing a drawn 3×3 pattern with the one loaded through
 * FileDeleter.loadPattern when the screen is created. The pattern view's listener restores the
 * normal colour when drawing starts and calls checkPattern when a drawing ends. A match calls
 * onUnlocked; a miss shows the error state, clears the drawing and counts toward the same intruder
 * threshold the PIN screen uses. The menu reuses the PIN screen's menu with the switch item
 * relabelled, and switching opens the PIN screen with the extra that makes its own switch item
 * visible.
 */
package kk.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.midatec.filelocker.R;

import common.util.AppNavigation;
import common.util.FileDeleter;

import java.util.List;

public class LoginPatternActivity extends BaseLockActivity {
    private TextView infoText;
    private PatternLockView patternLockView;
    private MenuItem patternMenuItem;
    /**
     * String form of the saved pattern, read once in onCreate; a pattern saved later is not seen
     * until this screen is created again.
     */
    private String correctPattern;
    private PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            // Starting a new stroke undoes the WRONG colouring left by a failed attempt.
            patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // The dot list passed in is not used; checkPattern reads the pattern back from the
            // view.
            checkPattern();
        }

        @Override
        public void onCleared() {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.login_activity_menu, menu);
        patternMenuItem = menu.findItem(R.id.action_pattern_lock);
        // The PIN screen's menu is reused here, and only the switch item's title changes so it
        // names the number lock.
        patternMenuItem.setTitle(R.string.number_lock);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppNavigation.goHome(LoginPatternActivity.this);
                break;
            case R.id.action_pattern_lock:
                openPinLogin();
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

    private void checkPattern() {
        // The drawing is turned into a string with PatternLockUtils.patternToString on this view,
        // the same conversion PatternChangesActivity applies before saving. Equal strings
        // therefore mean the same dots in the same order.
        if (PatternLockUtils.patternToString(patternLockView,
                patternLockView.getPattern()).equals(correctPattern)) onUnlocked();
        else {
            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            // clearPatternWithDelay leaves the red pattern visible briefly before wiping it.
            patternLockView.clearPatternWithDelay();
            infoText.setText(R.string.try_again);
            // The threshold is the settings' "intruder_time", as on the PIN screen. With the
            // default "1", the second wrong pattern (2 > 1) triggers capture.
            failedAttempts++;
            // once the allowed number of wrong attempts is exceeded, record one intruder
            if (failedAttempts > Integer.parseInt(prefs.getString(
                    "intruder_time", "1"))
                    && !intruderCaptured && captureIntruder()) {
                intruderCaptured = true;
                // This is the same bookkeeping as the PIN screen, so wrong PINs and wrong patterns
                // feed one new_intruder_count.
                prefs.edit()
                        .putInt("new_intruder_count",
                                prefs.getInt("new_intruder_count", 0) + 1)
                        .commit();
            }
        }
    }

    private void openPinLogin() {
        Intent pinLoginIntent = new Intent(this, LoginActivity.class);
        // This extra is what makes LoginActivity show its switch item, so the user can come back
        // to the pattern screen.
        pinLoginIntent.putExtra("fromPatternLock", true);
        startActivity(pinLoginIntent);
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_login_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        infoText = findViewById(R.id.textview_info);
        infoText.setText("Draw your pattern");
        correctPattern = FileDeleter.loadPattern(LoginPatternActivity.this);
        patternLockView = findViewById(R.id.patter_lock_view);
        // The string from patternToString depends on the grid, so this must stay equal to the 3
        // dots used when the pattern is created.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize(
                (int) ResourceUtils.getDimensionInPx(LoginPatternActivity.this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize(
                (int) ResourceUtils.getDimensionInPx(LoginPatternActivity.this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth(
                (int) ResourceUtils.getDimensionInPx(LoginPatternActivity.this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(LoginPatternActivity.this, R.color.white));
        // Stealth mode hides the drawn path; it is on only when the "pattern_visible" preference
        // is false, and the default is visible.
        patternLockView.setInStealthMode(!prefs.getBoolean("pattern_visible", true));
        patternLockView.setTactileFeedbackEnabled(false);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(patternLockViewListener);
    }
}
