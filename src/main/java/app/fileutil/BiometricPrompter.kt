/*
 * Checks whether the device can authenticate with a weak-class biometric and only then shows the
 * system prompt, titled with the app's label. The success lambda is delivered through the main
 * executor. Errors, failed tries and cancel all end silently, because the callback overrides only
 * the success method.
 */
package app.fileutil

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Shows the system biometric prompt over [activity] when the device can authenticate.
 */
class BiometricPrompter(private val activity: FragmentActivity) {

    /** Runs [onSuccess] on the main thread after a successful check; otherwise does nothing. */
    fun authenticate(onSuccess: () -> Unit) {
        // One value feeds both the capability check and the prompt, so the prompt never allows a
        // class that the check did not test.
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK
        if (BiometricManager.from(activity).canAuthenticate(authenticators)
            != BiometricManager.BIOMETRIC_SUCCESS
        ) {
            return
        }
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }
            }
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.applicationInfo.loadLabel(activity.packageManager))
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .setAllowedAuthenticators(authenticators)
            .build()
        prompt.authenticate(info)
    }
}
