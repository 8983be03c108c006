/*
 * Records a new unlock pattern by having it drawn twice. patternStage starts at CONTINUE; a first
 * drawing of at least four dots is kept as firstPattern and moves the stage to CONFIRM.
 * savePattern compares the second drawing with it, storing it through FileDeleter.savePattern on a
 * match or going back to CONTINUE through resetPattern on a mismatch. Drawings under four dots are
 * refused in either stage without changing the stage. As on the PIN change screen, any pause not
 * caused by Back finishes the activity with result 1234.
 */
package kk.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.util.FileDeleter;

import java.util.List;

public class PatternChangesActivity extends BaseActivity {
    private TextView infoText;
    private PatternLockView patternLockView;
    private RelativeLayout parentLayout;

    /**
     * CONTINUE means waiting for the first drawing and CONFIRM for the repeat; onStarted and
     * onComplete branch on it.
     */
    private PatternStage patternStage = PatternStage.CONTINUE;
    private String firstPattern;
    private PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            // The hint is set again each time a stroke starts, so it replaces an earlier message
            // such as the four-dot warning.
            if (patternStage == PatternStage.CONTINUE)
                infoText.setText("Draw new pattern");
            else
                infoText.setText(R.string.redraw_pattern_to_confirm);
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Patterns of fewer than four dots are refused here. For example, three dots leave
            // patternStage unchanged and only show the warning before the view clears.
            if (patternLockView.getPattern().size() >= 4) {
                if (patternStage == PatternStage.CONTINUE)
                    confirmPattern();
                else
                    savePattern();
            } else {
                infoText.setText(R.string.connect_4dots);
                patternLockView.clearPatternWithDelay();
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    private void savePattern() {
        String pattern = PatternLockUtils.patternToString(patternLockView,
                patternLockView.getPattern());
        // firstPattern was built with the same patternToString call in confirmPattern, so equal
        // strings mean the same dots in the same order.
        if (pattern.equals(firstPattern)) {
            FileDeleter.savePattern(pattern, this);
            Toast.makeText(PatternChangesActivity.this,
                    getString(R.string.pattern_saved), Toast.LENGTH_SHORT)
                    .show();
            // Only a start with extra "from" equal to "create" switches the pattern_lock
            // preference on; otherwise that preference is left untouched.
            if (getIntent().hasExtra("from"))
                if (getIntent().getStringExtra("from").equals("create"))
                    prefs.edit()
                            .putBoolean("pattern_lock", true).commit();
            finish();
        } else {
            Toast.makeText(PatternChangesActivity.this, R.string.pattern_change_not_match, Toast.LENGTH_SHORT)
                    .show();
            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            resetPattern();
        }
    }

    private void resetPattern() {
        patternStage = PatternStage.CONTINUE;
        // Stealth mode is turned off for the retry even if pattern_visible switched it on in
        // onCreate, so the path stays visible from here on.
        patternLockView.setInStealthMode(false);
        patternLockView.clearPatternWithDelay();
        infoText.setText("Draw new pattern");
        firstPattern = null;
    }

    /**
     * Runs on the first valid drawing: it stores the drawing's string and switches onComplete to
     * the save branch before the view is cleared.
     */
    private void confirmPattern() {
        patternStage = PatternStage.CONFIRM;
        firstPattern = PatternLockUtils.patternToString(patternLockView,
                patternLockView.getPattern());
        if (firstPattern.length() == 0) {
            return;
        }
        infoText.setText(R.string.redraw_pattern_to_confirm);
        patternLockView.clearPatternWithDelay();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag keeps the following onPause from setting result 1234.
        finishOnPause = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_create_activity);
        parentLayout = findViewById(R.id.parent_relative);
        infoText = findViewById(R.id.textview_info);
        infoText.setText("Draw new pattern");
        patternLockView = findViewById(R.id.patter_lock_view);
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize(
                (int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize(
                (int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth(
                (int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        patternLockView.setInStealthMode(!prefs.getBoolean("pattern_visible", true));
        patternLockView.setTactileFeedbackEnabled(false);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(patternLockViewListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause not preceded by Back finishes the screen with result 1234, and then the flag
        // is set again.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start because onBackPressed clears it.
        finishOnPause = true;
    }

    private enum PatternStage {
        CONFIRM,
        CONTINUE
    }
}
