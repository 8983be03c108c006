/*
 * Runs alpha animations through View.animate and sets visibility around them. A faded-out view
 * stops taking layout space, and a later fade-in starts from a known state.
 */
package common

import android.view.View

/**
 * Fades a view in or out over [duration] ms, then runs [onEnd].
 */
object ViewAnimator {

    /** Shows the view from transparent to opaque. */
    fun fadeIn(view: View, duration: Long, onEnd: () -> Unit) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .withEndAction { onEnd() }
    }

    /** Fades the view to transparent, then hides it (GONE). */
    fun fadeOut(view: View, duration: Long, onEnd: () -> Unit) {
        view.animate()
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                view.visibility = View.GONE
                // Alpha is restored while the view is GONE, so a plain setVisibility(VISIBLE)
                // later shows it fully opaque.
                view.alpha = 1f
                onEnd()
            }
    }
}
