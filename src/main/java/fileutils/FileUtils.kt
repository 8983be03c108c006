/*
 * Path helpers: getFile wraps a path without touching the disk, and both extension checks compare
 * the code from MimeTypes.getFileType with a LockType ordinal.
 */
package fileutils

import common.helper.MimeTypes
import common.model.LockType
import java.io.File

fun getFile(path: String): File = File(path)

/** True for a music file, by extension. */
fun String.isAudio(): Boolean = MimeTypes.getFileType(this) == LockType.MUSICS.ordinal

/**
 * True for a video file the player can play, by extension. The player keeps these (and audio)
 * when it plays a list of other files.
 */
fun String.isJunkFile(): Boolean = MimeTypes.getFileType(this) == LockType.VIDEOS.ordinal
