/*
 * Shows a video inside a FrameLayout, with an overlay holding a play/pause button, a seek bar and
 * a remaining-time label. The child layout is built in initView, which runs only from
 * onFinishInflate, so the lateinit views exist only after XML inflation. setVideo loads a source
 * and installs prepared and completion listeners. A tap on the video fades the overlay in or out.
 * While the overlay is shown and the video plays, mShowProgress reposts itself to refresh the bar
 * and label, and seek-bar drags map the 0..1000 bar onto the video duration.
 */
package com.midatec.videoplayer

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import java.util.Formatter
import java.util.Locale

class RecyclerVideoPlayerView : FrameLayout {

    private val mContext: Context
    private lateinit var mPlayer: VideoView
    private lateinit var mPauseButton: ImageView
    private lateinit var mProgress: ProgressBar
    private lateinit var mCurrentTime: TextView
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress returns 0
     * without touching the bar, so the refresh loop cannot move the thumb under the user's finger.
     */
    private var mDragging: Boolean = false
    private lateinit var mediaControls: RelativeLayout
    /**
     * Logical overlay state; it can differ from mediaControls.visibility while a fade-out is still
     * running.
     */
    private var isShowing: Boolean = false
    /**
     * Kept so show() can cancel a fade-out that is still running.
     */
    private var hideAnimator: Animator? = null
    private var videoCompletedCallback: (() -> Unit)? = null
    private var videoPreparedCallback: (() -> Unit)? = null
    /**
     * One buffer shared by every stringForTime call; it is cleared before each format.
     */
    private lateinit var mFormatBuilder: StringBuilder
    private lateinit var mFormatter: Formatter


    /**
     * Toggles on visibility rather than isShowing, and returns true, so the VideoView consumes
     * every touch event, not only ACTION_DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener = View.OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mediaControls.visibility == View.VISIBLE) {
                hide()
            } else {
                show()
            }
        }
        true
    }

    private val mShowProgress = object : Runnable {
        override fun run() {
            val pos = setProgress()
            if (!mDragging && isShowing) {
                if (mPlayer.isPlaying) {
                    // Waits until the next whole second of playback: at position 2350 ms the next
                    // run is 650 ms later. The loop stops when paused, dragging or hidden; show()
                    // and onStopTrackingTouch post it again.
                    postDelayed(this, (1000 - pos % 1000).toLong())
                }
            }
        }
    }

    private val mPauseListener = View.OnClickListener {
        doPauseResume()
        show()
    }


    private val mSeekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            show()
            mDragging = true
            // Stops the refresh loop so it cannot overwrite the progress the user is dragging.
            removeCallbacks(mShowProgress)
        }

        override fun onProgressChanged(
            bar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            if (!fromUser) {
                return
            }

            // Long arithmetic avoids Int overflow once the duration exceeds about 2,147,483 ms.
            // Example: duration 120000 ms and progress 250 give 30000 ms.
            val newPosition = mPlayer.duration.toLong() * progress / 1000L
            val position = newPosition.toInt()
            mPlayer.seekTo(position)
            // The label shows the time remaining, not the time elapsed.
            mCurrentTime.text = stringForTime(mPlayer.duration - position)
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            mDragging = false
            setProgress()
            updatePausePlay()
            show()
            // Restarts the refresh loop that onStartTrackingTouch removed.
            post(mShowProgress)
        }
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no root, so the XML root's layout params are ignored; the MATCH_PARENT
        // params below are used instead.
        val v = inflater.inflate(R.layout.size_video_player_view, null) as RelativeLayout
        mPlayer = v.findViewById(R.id.player)
        mediaControls = v.findViewById(R.id.mediaControls)

        mPlayer.setOnTouchListener(mTouchListener)

        mPauseButton = v.findViewById(R.id.playButton)
        mPauseButton.setOnClickListener(mPauseListener)


        mProgress = v.findViewById(R.id.playerSeekBar)

        // Only a SeekBar gets a seek listener; a plain ProgressBar only displays progress.
        if (mProgress is SeekBar) {
            (mProgress as SeekBar).setOnSeekBarChangeListener(mSeekListener)
        }
        // Progress is kept in thousandths of the duration; setProgress and onProgressChanged both
        // rely on this 1000 scale.
        mProgress.max = 1000
        mCurrentTime = v.findViewById(R.id.currentTime)
        mFormatBuilder = StringBuilder()
        val locale = Locale.getDefault()
        mFormatter = Formatter(mFormatBuilder, locale)
        val params = LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // Drops any children declared in XML, so the inflated layout is the only child.
        removeAllViews()
        addView(v, params)

    }

    private fun doPauseResume() {
        if (mPlayer.isPlaying) {
            mPlayer.pause()
        } else {
            mPlayer.start()
        }
        updatePausePlay()
    }

    /**
     * Each call replaces the listeners, so only the autoPlay value from the latest setVideo
     * applies.
     */
    private fun setListenerToVideo(autoPlay: Boolean) {
        mPlayer.setOnPreparedListener { _ ->
            if (autoPlay) {
                mPlayer.start()
            } else {
                // Seeking to 1 ms shows a first frame without starting playback.
                mPlayer.seekTo(1)
            }
            updatePausePlay()
            show()
            videoPreparedCallback?.invoke()
        }

        mPlayer.setOnCompletionListener {
            videoCompletedCallback?.invoke()
        }
    }


    fun onVideoCompleted(videoCompletedCallback: (() -> Unit)?) {
        this.videoCompletedCallback = videoCompletedCallback
    }

    fun onVideoPrepared(videoPreparedCallback: (() -> Unit)?) {
        this.videoPreparedCallback = videoPreparedCallback
    }


    override fun setEnabled(enabled: Boolean) {
        mPauseButton.isEnabled = enabled
        mProgress.isEnabled = enabled
        // Runs after the controls are enabled, so a player that cannot pause or seek keeps those
        // controls disabled.
        disableUnsupportedButtons()
        super.setEnabled(enabled)
    }

    override fun getAccessibilityClassName(): CharSequence {
        return RecyclerVideoPlayerView::class.java.name
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    fun setVideo(path: Uri, autoPlay: Boolean) {
        mPlayer.setVideoURI(path)
        setListenerToVideo(autoPlay)
    }


    fun setVideo(path: String, autoPlay: Boolean) {
        mPlayer.setVideoPath(path)
        setListenerToVideo(autoPlay)
    }


    /**
     * It only ever disables controls; re-enabling is left to setEnabled.
     */
    private fun disableUnsupportedButtons() {
        try {
            if (!mPlayer.canPause()) {
                mPauseButton.isEnabled = false
            }
            if (!mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.isEnabled = false
            }
        } catch (e: IncompatibleClassChangeError) {
            // The capability checks are unavailable; leave the controls enabled.
        }
    }


    fun hide() {
        if (isShowing) {
            try {
                val set = AnimatorSet()
                val fadeOut = ObjectAnimator.ofFloat(mediaControls, "alpha", 1f, 0f)
                // Slides down by the overlay's own height as it fades out.
                val slideDown = ObjectAnimator.ofFloat(mediaControls, "translationY", 0f, mediaControls.height.toFloat())

                set.playTogether(fadeOut, slideDown)
                set.duration = 500
                set.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // Animator also calls this after cancel, so show()'s cancel sets GONE and
                    // removes the refresh loop before show() makes the overlay visible again.
                    override fun onAnimationEnd(animation: Animator) {
                        mediaControls.visibility = View.GONE
                        removeCallbacks(mShowProgress)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })

                hideAnimator = set
                set.start()

            } catch (ex: IllegalArgumentException) {
                Log.w("MediaController", "already removed")
            }

            // Cleared at once, while GONE is applied only when the animation ends. A tap during
            // the fade sees VISIBLE and calls hide() again, which then does nothing; show() during
            // the fade cancels it.
            isShowing = false
        }
    }

    fun show() {
        if (!isShowing) {
            // A fade-out still running would set GONE when it ends; cancelling ends it now.
            hideAnimator?.cancel()
            setProgress()
            disableUnsupportedButtons()
            // This must come after the cancel above, whose end callback sets GONE; the post at the
            // end of show() restarts the loop that callback removed.
            mediaControls.visibility = View.VISIBLE
            val set = AnimatorSet()
            val fadeIn = ObjectAnimator.ofFloat(mediaControls, "alpha", 0f, 1f)
            val slideUp = ObjectAnimator.ofFloat(mediaControls, "translationY", mediaControls.height.toFloat(), 0f)

            set.playTogether(fadeIn, slideUp)
            set.duration = 300
            set.start()
            isShowing = true
        }
        updatePausePlay()
        // Update the progress bar even if the controls were already showing.
        post(mShowProgress)
    }

    /**
     * With the tap listener removed, taps no longer toggle the overlay, so it stays in its current
     * state.
     */
    fun showControlAlways() {
        mPlayer.setOnTouchListener(null)
    }

    /**
     * Example: position 30000 of 120000 ms gives progress 250, and a 40 percent buffer gives
     * secondary progress 400. If the duration is not yet known (0 or less), the primary bar is
     * left unchanged. Returns the position so mShowProgress can align its next run.
     */
    private fun setProgress(): Int {
        if (mDragging) {
            return 0
        }

        val position = mPlayer.currentPosition
        val duration = mPlayer.duration
        if (duration > 0) {
            val pos = 1000L * position / duration
            mProgress.progress = pos.toInt()
        }
        val percent = mPlayer.bufferPercentage
        mProgress.secondaryProgress = percent * 10

        mCurrentTime.text = stringForTime(duration - position)
        return position
    }

    /**
     * Example: 3725000 ms gives 1:02:05, while 65000 ms has no hours and gives 01:05.
     */
    private fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        mFormatBuilder.setLength(0)
        return if (hours > 0)
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
    }

    private fun updatePausePlay() {
        if (mPlayer.isPlaying) {
            mPauseButton.setImageResource(R.drawable.ic_video_pause)
        } else {
            mPauseButton.setImageResource(R.drawable.ic_video_play)
        }
    }

    /**
     * Neither constructor calls initView; the views are created only in onFinishInflate.
     */
    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }
}
