/*
 * Plays a list of media files full screen, one item at a time, with swipes on the player changing
 * screen brightness and music volume. onCreate reads the start position and lock type from the
 * intent and takes the list from SharedState, narrowing it for OTHER_FIELS, then wires the swipe
 * and back handlers and starts playback. playCurrentVideo hands the current file to the player
 * view, and when it completes playNext either advances currentIndex or closes through
 * finishScreen. The volume and brightness fields carry the swipe state, and onResume reloads
 * volume from the music stream and reapplies any brightness set earlier.
 */
package kk.main

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import common.ui.BaseActivity
import com.midatec.filelocker.R
import com.midatec.videoplayer.SwipeListener
import app.binding.VideoPlayerBinding
import fileutils.getFile
import fileutils.isAudio
import fileutils.isJunkFile
import common.model.LockType
import common.model.FileItem
import common.data.SharedState
import kk.helper.getMediaMetadata
import kk.helper.isPlayNextEnabled
import kk.helper.loadBitmapWithCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.ExitHandler

class VideoPlayerActivity : BaseActivity() {

    /**
     * Kept as a float so four 0.25 swipe steps make one whole stream step; only the integer part
     * reaches the stream.
     */
    private var volume = 0f
    /**
     * Swipe-controlled level from 0 to 30; 0 also stands for not yet changed, so onResume skips
     * reapplying it.
     */
    private var brightness = 0f
    private lateinit var binding: VideoPlayerBinding
    private var currentIndex = 0
    private var allVideos = ArrayList<FileItem>()
    private var audioManager: AudioManager? = null
    private var handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifecycleScope.launch(Dispatchers.Main) {
            // The intent and shared list are read off the main thread, and the listeners and first
            // playback wait for this block to finish.
            withContext(Dispatchers.IO) {
                currentIndex = intent.getIntExtra("position", 0)
                allVideos = SharedState.fileList ?: ArrayList()
                val type = intent.getSerializableExtra("lock_type") as LockType
                if (type == LockType.OTHER_FIELS) {
                    val videoId = allVideos[currentIndex].fileId
                    // Keeps only entries whose names pass isJunkFile or isAudio, then finds the
                    // tapped item again by fileId so currentIndex points into the narrowed list.
                    allVideos = ArrayList(allVideos.filter { it.fileName.isJunkFile() || it.fileName.isAudio() })
                    currentIndex = allVideos.indexOfFirst { it.fileId == videoId }
                }
            }

            binding.videoPlayer.swipeListener = object : SwipeListener {
                override fun onLeftSwipe(inc: Boolean) {
                    binding.brightnessIcon.visibility = View.VISIBLE
                    binding.volumeIcon.visibility = View.GONE
                    // Out-of-range steps are dropped rather than clamped: at 30, an increase gives
                    // 30.5, so brightness stays 30.
                    val pBrightness = if (inc) brightness + 0.5f else brightness - 0.5f
                    if (pBrightness in 0.0..30.0) {
                        brightness = pBrightness
                    }
                    binding.brightnessIcon.text = brightness.toInt().toString()
                    applyBrightness(brightness)
                }

                override fun onRightSwipe(inc: Boolean) {
                    binding.brightnessIcon.visibility = View.GONE
                    binding.volumeIcon.visibility = View.VISIBLE
                    audioManager?.apply {
                        val maxVolume = this.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        val pVolume = if (inc) volume + 0.25f else volume - 0.25f
                        // The limit is the stream's own maximum, so volume never goes past what
                        // setStreamVolume accepts.
                        if (pVolume in 0.0..maxVolume.toDouble()) {
                            volume = pVolume
                        }
                        binding.volumeIcon.text = volume.toInt().toString()
                        // A level of 3.75 is sent as 3, so the stream only changes once the float
                        // crosses a whole number.
                        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                    }
                }

                override fun onSwipeEnded() {
                    binding.brightnessIcon.visibility = View.GONE
                    binding.volumeIcon.visibility = View.GONE
                    hideSystemBars()
                }
            }

            binding.videoPlayer.onVideoBackClicked {
                finishScreen()
            }

            playCurrentVideo()
        }
    }

    /**
     * A level of 15 gives a screenBrightness of about 0.5.
     */
    private fun applyBrightness(brightness: Float) {
        // Maps the 0..30 brightness steps onto the window's 0..1 range
        val layoutParams = window.attributes
        layoutParams.screenBrightness = 0.033333335f * brightness
        window.attributes = layoutParams
    }

    private fun playCurrentVideo() {
        val video = allVideos[currentIndex]
        val filePath = this.getFilePath(video)
        val file = getFile(filePath)
        binding.videoPlayer.setVideo(file.toUri(), true)
        if (allVideos[currentIndex].fileName.isAudio()) {
            // Uses the embedded image if one loads, otherwise a stock music icon.
            this.loadBitmapWithCallback(filePath) {
                if (it != null) {
                    binding.videoPlayer.setAudioIcon(it)
                } else {
                    binding.videoPlayer.setAudioIcon(R.drawable.ic_library_music)
                }
            }
            this.lifecycleScope.launch(Dispatchers.Main) {
                // Metadata is read on the IO dispatcher and the title is set back on the main
                // thread.
                binding.videoPlayer.audioName = withContext(Dispatchers.IO) {
                    getMediaMetadata(filePath, video.fileName)
                }
            }
        }
        binding.videoPlayer.onVideoCompleted {
            // Posted through the main-looper handler after 500 ms, so onDestroy can remove it
            // before it runs.
            handler.postDelayed({ playNext() }, 500)
        }
    }

    private fun playNext() {
        val playNextEnabled = isPlayNextEnabled()
        if (!playNextEnabled) {
            finishScreen()
            return
        }
        val lastIndex = allVideos.size - 1
        // Advances only while a later item exists, so the last item closes the screen.
        if (lastIndex > currentIndex) {
            currentIndex++
            playCurrentVideo()
        } else {
            finishScreen()
        }
    }

    override fun finishScreen() {
        // Runs ExitHandler.onExit before the base class finishes the activity.
        ExitHandler.onExit(this)
        super.finishScreen()
    }

    private fun hideSystemBars() {
        this.window.let {
            // Lets the player draw behind the bars that are hidden next.
            WindowCompat.setDecorFitsSystemWindows(it, false)
            WindowInsetsControllerCompat(
                it,
                binding.videoPlayer
            ).let { controller ->
                controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                // Hidden bars come back only briefly when the user swipes from an edge.
                controller.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayer.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.videoPlayer.onResume()
        hideSystemBars()
        // The service is fetched on the first resume and reused after that.
        audioManager = audioManager ?: this.getSystemService(AUDIO_SERVICE) as AudioManager
        // Reread on each resume so swipes start from the current system level, including changes
        // made outside this screen.
        volume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0f
        // The window brightness is reapplied only after the user has swiped it away from 0.
        if (brightness != 0f) {
            applyBrightness(brightness)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending playNext, so it never runs on a closed screen.
        handler.removeCallbacksAndMessages(null)
    }
}
