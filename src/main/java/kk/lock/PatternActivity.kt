/*
 * Shows a pattern-drawing lock screen that turns each completed pattern into a string and compares
 * it with a stored pattern, calling the base class onUnlocked on a match; when biometrics are
 * enabled, a successful prompt calls the same method. onCreate starts an IO coroutine that loads
 * the stored pattern, and shows a loading panel that showLoginUI later cross-fades into the login
 * panel. Wrong patterns raise the inherited failure counter, and once it passes the configured
 * maximum, captureIntruder is tried and a stored intruder count is raised once per lockout. The
 * options menu offers app sharing and a switch to the number lock screen, either directly or after
 * a forgotten-pattern dialog.
 */
package kk.lock

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.patternlockview.utils.ResourceUtils
import com.midatec.filelocker.R
import app.binding.PatternActivityBinding
import common.AppLogger
import common.util.AppNavigation
import common.ViewAnimator
import app.fileutil.BiometricPrompter
import app.fileutil.PreferenceStore
import common.util.FileDeleter
import app.util.createIntent
import app.util.isAtLeastMarshmallow
import app.util.showDialogWithCallback
import kk.gallerylock.BaseLockActivity
import kk.gallerylock.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PatternActivity : BaseLockActivity() {
    /**
     * Set by the IO coroutine in onCreate and read by checkPattern on the main thread, so a
     * pattern finished before that load completes is compared against this initial value.
     */
    private var savedPattern = ""

    private lateinit var binding: PatternActivityBinding
    /**
     * Set when the cross-fade starts and cleared only when its fade-in ends, so repeated
     * showLoginUI calls during the animation return early instead of starting overlapping fades.
     */
    private var loginUiShown = false

    private val patternListener = object : PatternLockViewListener {
        override fun onStarted() {
            // Switches the view back from the WRONG mode left by a failed attempt, so a new
            // drawing shows in the correct-state colour.
            binding.patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT)
        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {}

        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            checkPattern()
        }

        override fun onCleared() {}
    }

    private fun checkPattern() {
        // patternToString numbers each dot by its row, column and the view's dot count, and the
        // result must match the stored string exactly.
        val enteredPattern = PatternLockUtils.patternToString(binding.patternLockView, binding.patternLockView.pattern)

        if (enteredPattern == savedPattern) {
            onUnlocked()
        } else {
            binding.patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG)
            // The pattern stays on screen in WRONG mode for a short delay before it is cleared, so
            // the user can see the failed attempt.
            binding.patternLockView.clearPatternWithDelay()
            binding.textviewInfo.setText(R.string.try_again)

            // Once the allowed number of attempts is exceeded, lock out and count it
            failedAttempts++
            if (failedAttempts > PreferenceStore.getMaxAttempts(this).toInt() && !intruderCaptured && captureIntruder()) {
                // With a maximum of 3, the fourth wrong pattern reaches here; the intruderCaptured
                // check keeps the stored failure count from rising again on each further wrong
                // draw during the same lockout.
                intruderCaptured = true
                PreferenceStore.setNewIntruderCount(this, PreferenceStore.getNewIntruderCount(this) + 1)
            }
        }
    }

    private fun launchPinActivity() {
        // Finishing after the slide transition removes this screen from the back stack, so
        // pressing back in LoginActivity does not return to the pattern lock.
        val intent = createIntent(LoginActivity::class.java)
        intent.putExtra("fromPatternLock", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
        finish()
    }

    override fun resetLockUi() {
        super.resetLockUi()
        binding.patternLockView.clearPatternWithDelay()
    }

    override fun showBiometricDialog() {
        AppLogger.log("showBiometricDialog() called")
        // The prompt is skipped when the preference is off or the device is older than
        // Marshmallow; only success is handled, and a failure leaves the pattern as the way in.
        if (PreferenceStore.isBiometricEnabled(this) && isAtLeastMarshmallow()) {
            val biometricPrompter = BiometricPrompter(this)
            biometricPrompter.authenticate(
                onSuccess = {
                    onUnlocked()
                }
            )
        }
    }

    override fun showLoginUI() {
        AppLogger.log("showLoginUI() called")

        if (loginUiShown) {
            return
        }

        // Fades only while the loading panel is visible, and sets the guard before the 300 ms
        // fade-out and 300 ms fade-in run one after the other.
        if (binding.loadingContent.visibility == View.VISIBLE) {
            loginUiShown = true
            AppLogger.log("showLoginUI() called 11111111")
            ViewAnimator.fadeOut(
                    binding.loadingContent,
                    300,
                    onEnd = {
                        ViewAnimator.fadeIn(
                                binding.loginContent,
                                300,
                                onEnd = {
                                    loginUiShown = false
                                }
                        )
                    }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setScreenSecure(true)
        super.onCreate(savedInstanceState)
        binding = PatternActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.title = ""

        // The screen starts on the loading panel; the login panel stays hidden until showLoginUI
        // swaps them.
        binding.loginContent.visibility = View.GONE
        binding.loadingContent.visibility = View.VISIBLE
        loginUiShown = false

        binding.textviewInfo.setText(getString(R.string.draw_your_pattern))

        lifecycleScope.launch(Dispatchers.IO) {
            savedPattern = FileDeleter.loadPattern(this@PatternActivity)
        }

        binding.patternLockView.apply {
            // A dot count of 3 gives a 3x3 grid; this count also feeds patternToString, so
            // changing it changes the string format and saved patterns would stop matching.
            setDotCount(3)
            setDotNormalSize(ResourceUtils.getDimensionInPx(this@PatternActivity, R.dimen.pattern_lock_dot_size).toInt())
            setDotSelectedSize(ResourceUtils.getDimensionInPx(this@PatternActivity, R.dimen.pattern_lock_dot_selected_size).toInt())
            setPathWidth(ResourceUtils.getDimensionInPx(this@PatternActivity, R.dimen.pattern_lock_path_width).toInt())
            setAspectRatioEnabled(true)
            setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS)
            setViewMode(PatternLockView.PatternViewMode.CORRECT)
            setDotAnimationDuration(150)
            setPathEndAnimationDuration(100)
            setCorrectStateColor(ResourceUtils.getColor(this@PatternActivity, R.color.white))
            // Stealth mode hides the drawn path, so the path is shown only when the
            // pattern-visible preference is on.
            setInStealthMode(!PreferenceStore.isPatternVisible(this@PatternActivity))
            setTactileFeedbackEnabled(false)
            isInputEnabled = true
            addPatternLockListener(patternListener)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.login_activity_menu, menu)
        // Reuses the login menu and relabels its lock-switch item so that, from this screen, it
        // offers the number lock.
        menu.findItem(R.id.action_pattern_lock).setTitle(R.string.number_lock)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // Cleared before the share sheet opens, because opening it pauses this activity.
                finishOnPause = false
                val msg = getString(R.string.share_app_msg)
                AppNavigation.shareApp(this, msg)
            }

            R.id.action_forget_bin -> {
                val title = getString(R.string.message)
                val message = getString(R.string.forgot_pattern_msg)
                val okText = getString(R.string.Ok)
                showDialogWithCallback(title, message, okText) {
                    launchPinActivity()
                }
            }

            R.id.action_pattern_lock -> launchPinActivity()
        }
        // Every item, including ids not listed above, is reported as handled, so none are passed
        // to the superclass.
        return true
    }
}
