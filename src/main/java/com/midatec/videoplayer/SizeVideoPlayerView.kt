/*
 * A FrameLayout that wraps a VideoView with an animated overlay of controls: a play/pause button,
 * a seek bar scaled to 0..1000, a remaining-time label, a back button and an optional audio icon
 * and title. initView, run from onFinishInflate, assigns every lateinit view, so the other methods
 * and the audioName setter need it to have run first. A touch on the video toggles the overlay,
 * and a vertical drag becomes a series of swipe steps. show() posts mShowProgress, which refreshes
 * the seek bar and the label at each whole second of playback while the overlay shows. setVideo
 * loads a source and installs listeners that invoke the registered callbacks, and onPause/onResume
 * save and restore position and playing state.
 */
package com.midatec.videoplayer

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import callbacks.Callback
import java.util.Formatter
import java.util.Locale

class SizeVideoPlayerView : FrameLayout {

    // controls
    private lateinit var mPlayer: VideoView
    private lateinit var mPauseButton: ImageView
    private lateinit var mProgress: SeekBar
    private lateinit var mCurrentTime: TextView
    private lateinit var mediaControls: RelativeLayout
    private lateinit var mBackButton: View
    private lateinit var mAudioIcon: ImageView
    private lateinit var mAudioName: TextView

    /**
     * Set through the public register methods. A null callback means that event simply invokes
     * nothing.
     */
    private var videoPreparedCallback: Callback? = null
    private var videoCompletedCallback: Callback? = null
    private var callbackPlayStarted: Callback? = null
    private var videoBackCallback: Callback? = null

    // swipes: up or down on the left or right half of the player
    var swipeListener: SwipeListener? = null
    /**
     * mSwipeStartX picks the side for the whole gesture. mSwipeLastY is the y of touch-down or of
     * the last reported step, so each step is measured from there.
     */
    private var mSwipeStartX: Float = 0f
    private var mSwipeLastY: Float = 0f
    /**
     * Set only once a step has been reported, so onSwipeEnded fires only for gestures that
     * produced at least one step.
     */
    private var mSwiping: Boolean = false

    // playback state kept across onPause/onResume
    private var mResumePosition: Int = 0
    private var mResumePlaying: Boolean = false

    // The title shown under the audio icon; null or empty hides it.
    var audioName: String? = null
        set(value) {
            field = value
            mAudioName.text = value ?: ""
            mAudioName.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    // controls hide/show
    private var isShowing: Boolean = false
    /**
     * Kept so that show() can cancel a fade-out still in progress.
     */
    private var hideAnimator: Animator? = null

    // progress
    private lateinit var mFormatBuilder: StringBuilder
    private lateinit var mFormatter: Formatter
    /**
     * True while the user holds the seek thumb. setProgress then leaves the bar alone, and
     * mShowProgress stops rescheduling itself.
     */
    private var mDragging: Boolean = false

    private val mContext: Context

    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener: OnTouchListener = OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mediaControls.visibility == View.VISIBLE) {
                hide()
            } else {
                show()
            }
            mSwipeStartX = event.x
            mSwipeLastY = event.y
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            onSwipeMove(event.y)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (mSwiping) {
                mSwiping = false
                swipeListener?.onSwipeEnded()
            }
        }
        true
    }

    private val mShowProgress: Runnable = object : Runnable {
        override fun run() {
            val pos = setProgress()
            if (!mDragging && isShowing && mPlayer.isPlaying) {
                // This aligns each update to the next whole second of playback; for example, pos
                // 3250 gives a delay of 750, so the next run lands at 4000.
                val delayMillis = (1000 - pos % 1000).toLong()

                postDelayed(this, delayMillis)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context) : super(context) {
        mContext = context
    }

    /**
     * Buttons are only ever disabled here, never re-enabled. Any IncompatibleClassChangeError is
     * swallowed, leaving them as they were.
     */
    private fun disableUnsupportedButtons() {
        try {
            if (!mPlayer.canPause()) {
                mPauseButton.isEnabled = false
            }
            if (!mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.isEnabled = false
            }
        } catch (ignore: IncompatibleClassChangeError) {
        }

    }

    // Each vertical move of at least the touch slop is one swipe step, reported for the half of
    // the player where the finger went down. Moving up increases.
    private fun onSwipeMove(y: Float) {
        val listener = swipeListener ?: return
        // For example, with a slop of 24, a last y of 500 and a move to 470, dy is 30: one upward
        // step, and the last y becomes 470. A later move to 490 gives -20 and is ignored.
        val dy = mSwipeLastY - y
        if (Math.abs(dy) < ViewConfiguration.get(mContext).scaledTouchSlop) {
            return
        }
        mSwipeLastY = y
        mSwiping = true
        // Uses the x where the finger went down, not the current x, so a gesture that drifts
        // across the middle still reports the same side.
        if (mSwipeStartX < mPlayer.width / 2f) {
            listener.onLeftSwipe(dy > 0)
        } else {
            listener.onRightSwipe(dy > 0)
        }
    }

    private fun doPauseResume() {
        if (mPlayer.isPlaying) {
            mPlayer.pause()
        } else {
            mPlayer.start()
            // Fired only when playback starts through this toggle, not on auto-start or in
            // onResume.
            callbackPlayStarted?.invoke()
        }
        updatePausePlay()
    }

    private fun setListenerToVideo(startAutomatically: Boolean) {
        // Replaces any listener from an earlier setVideo call. Without auto-start, the player
        // seeks to 1 ms instead of starting.
        mPlayer.setOnPreparedListener {
            if (startAutomatically) {
                mPlayer.start()
            } else {
                mPlayer.seekTo(1)
            }
            updatePausePlay()
            show()
            videoPreparedCallback?.invoke()
        }
        mPlayer.setOnCompletionListener { videoCompletedCallback?.invoke() }
    }

    private fun setProgress(): Int {
        // Returns 0 while dragging, so the seek listener alone drives the bar and the label.
        if (mDragging) {
            return 0
        }

        val position = mPlayer.currentPosition
        val duration = mPlayer.duration
        if (duration > 0) {
            // use long to avoid overflow
            val pos = 1000L * position / duration
            mProgress.progress = pos.toInt()
        }
        val percent = mPlayer.bufferPercentage
        // bufferPercentage runs from 0 to 100, and times 10 it maps onto the 0..1000 scale of the
        // bar.
        mProgress.secondaryProgress = percent * 10

        // The label counts down the time left, not the time played.
        val time = duration - position
        mCurrentTime.text = stringForTime(time)

        return position
    }

    private fun stringForTime(timeMs: Int): String {
        // For example, 3725000 ms gives 3725 s and "1:02:05", while 65000 ms gives "01:05".
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        // The Formatter appends to the shared builder, so the builder is emptied first, or the
        // text of earlier calls would stay in front.
        mFormatBuilder.setLength(0)
        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    private fun updatePausePlay() {
        if (mPlayer.isPlaying) {
            mPauseButton.setImageResource(R.drawable.ic_video_pause)
        } else {
            mPauseButton.setImageResource(R.drawable.ic_video_play)
        }
    }

    fun destroy() {
        // Stops playback, clears the source and drops any pending progress update.
        mPlayer.stopPlayback()
        mPlayer.setVideoURI(null)
        removeCallbacks(mShowProgress)
    }

    override fun getAccessibilityClassName(): CharSequence {
        return SizeVideoPlayerView::class.java.name
    }

    fun getDuration(): Long {
        return mPlayer.duration.toLong()
    }

    fun hide() {
        if (isShowing) {
            try {
                val set = AnimatorSet()
                // Fades out and slides the controls down by their own height over 500 ms. GONE is
                // set, and updates stop, only when the animation ends.
                set.playTogether(ObjectAnimator.ofFloat(mediaControls, "alpha", 1f, 0f),
                        ObjectAnimator.ofFloat(mediaControls, "translationY", 0f, mediaControls.height.toFloat()))
                set.duration = 500
                set.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        mediaControls.visibility = View.GONE

                        removeCallbacks(mShowProgress)
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })
                hideAnimator = set
                set.start()
            } catch (ex: IllegalArgumentException) {
                Log.w("MediaController", "already removed")
            }

            // Cleared at once rather than when the animation ends, so show() may run while the
            // fade-out is still playing; it then cancels the fade.
            isShowing = false
        }
    }

    private val mPauseListener = View.OnClickListener {
        // show() afterwards reposts progress updates, which mShowProgress had stopped while
        // playback was paused.
        doPauseResume()
        show()
    }

    @SuppressLint("ClickableViewAccessibility")
    protected fun initView() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutParams: FrameLayout.LayoutParams

        // Inflated without a parent, then added as the only child, filling this view.
        val frame = inflater.inflate(R.layout.size_video_player_view, null) as RelativeLayout
        mPlayer = frame.findViewById(R.id.player)
        mediaControls = frame.findViewById(R.id.mediaControls)
        mPlayer.setOnTouchListener(mTouchListener)

        mBackButton = frame.findViewById(R.id.backButton)
        mBackButton.setOnClickListener { videoBackCallback?.invoke() }
        mAudioIcon = frame.findViewById(R.id.audioIcon)
        mAudioName = frame.findViewById(R.id.audioName)

        mPauseButton = frame.findViewById(R.id.playButton)
        mPauseButton.requestFocus()
        mPauseButton.setOnClickListener(mPauseListener)

        mProgress = frame.findViewById(R.id.playerSeekBar)
        mProgress.setOnSeekBarChangeListener(mSeekListener)
        // Must match the 1000 used in setProgress and onProgressChanged.
        mProgress.max = 1000

        mCurrentTime = frame.findViewById(R.id.currentTime)
        mFormatBuilder = StringBuilder()
        mFormatter = Formatter(mFormatBuilder, Locale.getDefault())

        layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        removeAllViews()
        addView(frame, layoutParams)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // initView runs here, after inflation from XML.
        initView()
    }

    fun onVideoCompleted(videoCompletedCallback: Callback?) {
        this.videoCompletedCallback = videoCompletedCallback
    }

    fun onVideoPrepared(videoPreparedCallback: Callback?) {
        this.videoPreparedCallback = videoPreparedCallback
    }

    fun onVideoBackClicked(videoBackCallback: Callback?) {
        this.videoBackCallback = videoBackCallback
    }

    fun setAudioIcon(bitmap: Bitmap) {
        mAudioIcon.setImageBitmap(bitmap)
        mAudioIcon.visibility = View.VISIBLE
    }

    fun setAudioIcon(resId: Int) {
        mAudioIcon.setImageResource(resId)
        mAudioIcon.visibility = View.VISIBLE
    }

    // A new item starts without the previous item's audio icon and title.
    private fun clearAudioInfo() {
        mAudioIcon.visibility = View.GONE
        audioName = null
    }

    fun onPause() {
        // The VideoView may release its player while the screen is away, so the position is kept
        // here and restored by onResume.
        mResumePosition = mPlayer.currentPosition
        mResumePlaying = mPlayer.isPlaying
        // pauseVideo runs after the state is saved, or mResumePlaying would always read false.
        pauseVideo()
        removeCallbacks(mShowProgress)
    }

    fun onResume() {
        // A saved position of 0 skips the seek. Playback resumes only if it was running at
        // onPause.
        if (mResumePosition > 0) {
            mPlayer.seekTo(mResumePosition)
        }
        if (mResumePlaying) {
            mPlayer.start()
        }
        updatePausePlay()
    }

    fun pauseVideo() {
        if (mPlayer.isPlaying) {
            mPlayer.pause()
        }
        updatePausePlay()
    }

    override fun setEnabled(enabled: Boolean) {
        // Both controls are enabled first; disableUnsupportedButtons then turns off whatever the
        // player cannot do, so the order matters.
        mPauseButton.isEnabled = enabled
        mProgress.isEnabled = enabled
        disableUnsupportedButtons()
        super.setEnabled(enabled)
    }

    fun setPlayButtonEvent(callbackPlayStarted: Callback?) {
        this.callbackPlayStarted = callbackPlayStarted
    }

    fun setVideo(video: Uri, startAutomatically: Boolean) {
        clearAudioInfo()
        mPlayer.setVideoURI(video)
        setListenerToVideo(startAutomatically)
    }

    fun show() {
        if (!isShowing) {
            // A fade-out still running would set GONE when it ends; cancelling ends it now.
            hideAnimator?.cancel()
            // The progress is refreshed before the overlay becomes visible, so it does not first
            // appear with stale values.
            setProgress()
            mPauseButton.requestFocus()
            disableUnsupportedButtons()

            mediaControls.visibility = View.VISIBLE

            val set = AnimatorSet()
            // Slides up from the controls' height and fades in over 300 ms.
            set.playTogether(ObjectAnimator.ofFloat(mediaControls, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(mediaControls, "translationY", mediaControls.height.toFloat(), 0f))
            set.duration = 300
            set.start()

            isShowing = true
        }
        updatePausePlay()

        // Posted on every call, not only when the overlay was hidden.
        post(mShowProgress)
    }

    fun setVideo(path: String, startAutomatically: Boolean) {
        clearAudioInfo()
        mPlayer.setVideoPath(path)
        setListenerToVideo(startAutomatically)
    }

    private val mSeekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            // show() posts an update before mDragging is set, so removeCallbacks below drops it
            // again.
            show()

            mDragging = true

            removeCallbacks(mShowProgress)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            // Changes made by setProgress are ignored here, so only the user's own changes seek.
            if (!fromUser) {
                return
            }

            // For example, progress 250 with duration 180000 seeks to 45000 ms, and the label
            // shows the 135000 ms left as "02:15".
            val newPosition = mPlayer.duration.toLong() * progress / 1000L
            val time = newPosition.toInt()
            mPlayer.seekTo(time)
            mCurrentTime.text = stringForTime(mPlayer.duration - time)
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            // Cleared before setProgress, which otherwise returns early without reading the new
            // position.
            mDragging = false
            setProgress()
            updatePausePlay()
            show()

            post(mShowProgress)
        }
    }
}
