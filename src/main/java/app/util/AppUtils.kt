/*
 * Extension helpers used across activities cover several jobs: media-store scans and deletions,
 * share and view intents whose MIME type comes from the file extension, SDK checks, and toasts and
 * dialogs that do nothing once the activity is destroyed. Two pieces of state live at file level,
 * a cached SharedPreferences and the last toast shown, and both are shared by every caller in the
 * process. saveData and readData pair on the same private file in filesDir. isDataSuccess is true
 * only after saveData stored the exact text it checks for.
 */
package app.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import shared.R
import common.ui.BaseActivity as BaseFileActivity
import common.AppLogger
import common.FileNameUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Asks the media scanner to index one path so that it appears in MediaStore. The scan runs
 * asynchronously, and its completion goes to onMediaScanned with the scanned path and Uri.
 */
fun Context.scanMediaFile(fileName: String) {
    // An empty name starts no scan.
    if (fileName.length > 0) MediaScannerConnection.scanFile(
        this,
        arrayOf(fileName),
        null
    ) { path, uri -> onMediaScanned(path, uri) }
}


private fun onMediaScanned(path: String?, uri: Uri?) {

}

fun Context.deleteMediaFile(fileName: String) {
    try {
        if (fileName.length > 0) {
            AppLogger.log("deleteMediaFile :: $fileName")
            // Removes the MediaStore row whose _data path equals fileName; failures are printed,
            // not rethrown.
            contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                "_data=?",
                arrayOf(fileName)
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context.isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun AppCompatActivity.shareFiles(
    fileNames: List<String> = emptyList(),
    fileUris: List<Uri> = emptyList(),
    mimeSource: String? = null
) {
    var mimeType = "*/*"
    mimeSource?.let {
        mimeType = android.webkit.MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(FileNameUtils.getExtension(it))
            ?: "*/*"
    }
    val intentBuilder = ShareCompat.IntentBuilder(this)
        .setType(mimeType)
        .setChooserTitle("Share")

    // URIs win when both lists are given, and fileNames is then ignored.
    if (fileUris.isNotEmpty()) {
        for (uri in fileUris) intentBuilder.addStream(uri)
    } else {
        for (fileName in fileNames) {
            val uri = Uri.fromFile(File(fileName))
            intentBuilder.addStream(uri)
        }
    }
    intentBuilder.startChooser()
}

/**
 * Formats a byte count as a short, localized size string with a unit.
 */
fun Context.formatFileSize(size: Long): String {
    return Formatter.formatFileSize(this, size)
}

fun AppCompatActivity.openFile(
    file: String,
    useFileProvider: Boolean = false,
    callback: (() -> Unit)? = null
) {
    var mimeType = android.webkit.MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(FileNameUtils.getExtension(file))
    if (mimeType == null) {
        mimeType = "*/*"
    }
    val intent = Intent(Intent.ACTION_VIEW)

    if (useFileProvider) {
        // The authority passed is the package name, so a FileProvider must be declared under
        // exactly that authority or getUriForFile throws IllegalArgumentException.
        val contentUri = FileProvider.getUriForFile(this, packageName, File(file))
        intent.setDataAndType(contentUri, mimeType)
        // Without this flag the receiving app could not read the content Uri, since the provider's
        // files are not otherwise readable to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        val uri = Uri.parse("file://$file")
        intent.setDataAndType(uri, mimeType)
        // This assignment replaces all flags on the intent instead of adding to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // A caller-supplied callback replaces the default toast when no app can open the file.
        if (callback != null) {
            callback()
        } else {
            showToast("No handler for this type of file.")
        }
    }
}

// Maps the configured column setting to a grid span count
@SuppressLint("ResourceType")
fun AppCompatActivity.getSpanCount(): Int {
    // For example "5" maps to 3 columns and "1" to "3" map to 1; any unlisted value gives 2.
    val s = resources.getString(R.string.span_count)
    val spanCount = when (s) {
        "1" -> 1
        "2" -> 1
        "3" -> 1
        "4" -> 2
        "5" -> 3
        else -> 2
    }
    return spanCount
}

/**
 * createIntent and openActivity start another screen of this app by class, with no extras or
 * flags.
 */
fun BaseFileActivity.createIntent(cls: Class<*>) = Intent(this, cls)

fun BaseFileActivity.openActivity(cls: Class<*>) {
    startActivity(createIntent(cls))
}

/**
 * These checks read only the static Build.VERSION.SDK_INT; the receiver Context plays no part in
 * the result.
 */
fun Context.isBelowAndroid11() = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
fun Context.isAndroid10OrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
fun Context.isAndroid11OrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
/**
 * The first Context seen creates the instance, and every later call returns that cached one.
 */
private var preferences: SharedPreferences? = null
/**
 * The default preferences file is one per app, so the cached result from the first Context is the
 * same store that any later Context would open.
 */
fun Context.getPreferences(): SharedPreferences {
    if (preferences == null) {
        AppLogger.log("preference null, create first time")
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
    }
    return preferences!!
}

/**
 * Shared by all activities, so a toast from one screen is cancelled by the next showToast call
 * from any other screen.
 */
private var lastToast: Toast? = null

fun AppCompatActivity.showToastFromResource(resId: Int) = showToast(getString(resId))

fun AppCompatActivity.showToast(message: String): Toast? {
    // Any earlier toast is cancelled first, so rapid calls do not queue up; it is cancelled even
    // when the activity is destroyed and null is returned.
    lastToast?.cancel()
    if (!isDestroyed) {
        // The application context, so the kept toast does not hold on to this activity.
        lastToast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
        lastToast?.show()
        return lastToast
    }
    return null
}


/**
 * The String is written with Java serialization, so readData must read the same path with
 * ObjectInputStream. Any other format would make readData return the empty string.
 */
fun BaseFileActivity.saveData(values: String) {
    try {
        // Each save overwrites the whole file, and write errors are silently dropped.
        FileOutputStream(filesDir.toString() + "/data3").use { fos ->
            ObjectOutputStream(fos).use { os ->
                os.writeObject(values)
            }
        }
    } catch (e: Exception) {
    }
}

fun BaseFileActivity.isDataSuccess(): Boolean {
    val data = readData()
    // Only the exact string "Success" counts; a missing or unreadable file reads as "".
    return data == "Success"
}


fun BaseFileActivity.readData(): String {
    try {
        val f = File(filesDir.toString() + "/data3")
        if (f.exists()) {
            FileInputStream(filesDir.toString() + "/data3").use { fis ->
                ObjectInputStream(fis).use { ois ->
                    val o = ois.readObject()
                    if (o is String) {
                        return o
                    }
                }
            }
        }
    } catch (e: Exception) {

    }
    // Returned for a missing file, any read error, or stored data that is not a String.
    return ""
}


/**
 * A square screen reports false.
 */
fun Context.isLandscape() = resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels

/**
 * Reports whether the active network uses one of the listed transports; it does not test that the
 * network actually reaches the internet. Below API 23 it falls back to the NetworkInfo connected
 * state. It needs the ACCESS_NETWORK_STATE permission.
 */
fun AppCompatActivity.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // From API 23 a network counts only if it offers Wi-Fi, cellular, Ethernet or Bluetooth
    // transport.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        // With no active network, such as in airplane mode, this returns false at once.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
    } else {
        val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
        return activeNetwork.isConnected
    }

}

@Suppress("DEPRECATION")
fun AppCompatActivity.hideSystemBars() {
    // This must run before content is set on the window, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE)

    // On Android 11+ only the status bar is hidden; a null insets controller hides nothing.
    if (isAndroid11OrLater()) {
        window.decorView.windowInsetsController
            ?.hide(WindowInsets.Type.statusBars())
    } else {
        // Older versions use the window flag. Passing the flag as both value and mask sets only
        // that bit and keeps the other window flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}

/**
 * The only button is OK, with no listener, so tapping it just dismisses the dialog.
 */
fun AppCompatActivity.showAlert(title: String, message: String) {
    // Nothing is shown once the activity is destroyed.
    if (!isDestroyed) MaterialAlertDialogBuilder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getString(R.string.ok), null)
        .create().show()
}


/**
 * The positive button runs callback and the dialog then dismisses itself. Cancel, back and outside
 * taps dismiss it without calling callback.
 */
fun AppCompatActivity.showDialogWithCallback(
    title: String,
    message: String,
    buttonString: String,
    callback: () -> Unit
) {
    if (!isDestroyed) MaterialAlertDialogBuilder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonString) { _, _ ->
            callback()
        }
        .setNegativeButton(getString(R.string.cancel), null)
        .create().show()
}


/**
 * Unlike showDialogWithCallback there is no cancel button. Back or an outside tap still closes the
 * dialog without okCallback, since it stays cancelable.
 */
fun AppCompatActivity.showOkDialog(title: String, message: String, okCallback: () -> Unit) {
    if (!isDestroyed) MaterialAlertDialogBuilder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getString(R.string.ok)) { _, _ ->
            okCallback()
        }
        .create().show()
}
