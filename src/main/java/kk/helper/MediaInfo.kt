/*
 * Reads tags from media files with MediaMetadataRetriever, plus one playback preference. The title
 * lookup blocks its caller, while the cover lookup starts its own thread and posts the result back
 * through a main-looper Handler. Because of that, the callback always runs on the main thread.
 * Both lookups release the retriever in finally, so a file that fails to open still frees it.
 */
package kk.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import java.io.File

/**
 * The title stored in a media file, or [fallback] (by default the file name) when it has none or
 * cannot be read. Blocks while the file is read: call it off the main thread.
 */
fun getMediaMetadata(path: String, fallback: String = File(path).name): String {
    val retriever = MediaMetadataRetriever()
    val title = try {
        retriever.setDataSource(path)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
    } catch (e: Exception) {
        null
    } finally {
        retriever.release()
    }
    // A blank tag counts as missing. A file named song.mp3 whose title is "  " shows as song.mp3.
    return if (title.isNullOrBlank()) fallback else title
}

/** Whether the player goes on to the next item when one ends (pref "play_next", on by default). */
fun Context.isPlayNextEnabled(): Boolean =
    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_next", true)

/**
 * Reads the cover picture embedded in a media file on a background thread and hands it, or null
 * when there is none, to [callback] on the main thread.
 */
fun Context.loadBitmapWithCallback(path: String, callback: (Bitmap?) -> Unit) {
    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
        val retriever = MediaMetadataRetriever()
        val bitmap = try {
            retriever.setDataSource(path)
            // embeddedPicture is null when the file has no cover, and decodeByteArray gives null
            // for bytes it cannot decode. Both cases reach the callback as null.
            retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
        mainHandler.post { callback(bitmap) }
    }.start()
}
