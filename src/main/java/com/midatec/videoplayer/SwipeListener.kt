/*
 * Implementers get many side calls per drag and one onSwipeEnded, which closes the whole gesture.
 */
package com.midatec.videoplayer

/**
 * Receives the vertical swipes made on a SizeVideoPlayerView: one call per step of movement,
 * on the left or right half of the player, then one call when the finger lifts.
 */
interface SwipeListener {
    // inc is true while the finger moves up.
    fun onLeftSwipe(inc: Boolean)

    fun onRightSwipe(inc: Boolean)

    fun onSwipeEnded()
}
