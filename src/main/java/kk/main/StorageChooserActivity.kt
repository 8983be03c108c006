/*
 * Shows used and total space for phone memory and, when more than one storage path is found, for
 * the SD card, each as text and a percentage bar. Tapping either row opens FileViewerActivity on
 * that root, passing on the lock type and output folder this screen received. The viewer's result
 * code then decides how this screen ends. pendingRequest and finishOnPause are set across
 * onCreate, onResume and the launch methods.
 */
package kk.main

import android.os.Bundle
import android.view.View
import databinding.ActivityStorageChooserBinding
import common.model.LockType
import app.util.createIntent
import app.util.formatFileSize
import common.util.StoragePaths
import layout.LayoutHelper
import common.ui.BaseActivity
import kk.fileman.FileViewerActivity
import java.io.File

class StorageChooserActivity : BaseActivity() {

    private lateinit var binding: ActivityStorageChooserBinding
    /**
     * True only from the end of onCreate on a tablet until the first onResume.
     */
    private var pendingRequest = false
    /**
     * Stays empty when the starting intent has no "output_Folder" extra.
     */
    private var outputFolder = ""
    private var lockType = LockType.IMAGES

    private fun openSdCardViewer(view: View) {
        // Cleared before launching, because starting the viewer pauses this activity.
        finishOnPause = false
        val intent = createIntent(FileViewerActivity::class.java)
        intent.putExtra("rootPath", "sdcard")
        intent.putExtra("lock_type", lockType)
        intent.putExtra("output_Folder", outputFolder)
        launchForResult(intent) { handleResult(it.resultCode) }
    }

    private fun openPhoneMemoryViewer(view: View) {
        finishOnPause = false
        val intent = createIntent(FileViewerActivity::class.java)
        intent.putExtra("rootPath", "phone_memory")
        intent.putExtra("lock_type", lockType)
        intent.putExtra("output_Folder", outputFolder)
        launchForResult(intent) { handleResult(it.resultCode) }
    }

    // Result code 1111 closes the chooser; any other code is passed on
    private fun handleResult(resultCode: Int) {
        if (resultCode == 1111) finish() else finishWithCode(resultCode)
    }

    private fun updateStorageInfo() {
        // A single storage path means there is no SD card to show, so its button is hidden and
        // gets no click listener.
        if (StoragePaths.getStoragePaths(this).size > 1) {
            val sdDir = File(StoragePaths.getSdCardPath(this))
            // For example, a 64 GB volume with 16 GB free gives 48 GB used.
            val used = sdDir.totalSpace - sdDir.freeSpace
            binding.sdCardText.text = "${formatFileSize(used)} / ${formatFileSize(sdDir.totalSpace)}"
            // The float division keeps the fraction: 48 / 64 gives 0.75, so the bar shows 75.
            binding.sdCardProgress.progress = ((used.toFloat() / sdDir.totalSpace) * 100).toInt()
            binding.sdCardButton.setOnClickListener { openSdCardViewer(it) }
        } else {
            binding.sdCardButton.visibility = View.GONE
        }

        binding.phoneButton.visibility = View.VISIBLE
        val phoneDir = File(StoragePaths.getPhoneMemoryPath())
        val phoneUsed = phoneDir.totalSpace - phoneDir.freeSpace
        binding.phoneText.text = "${formatFileSize(phoneUsed)} / ${formatFileSize(phoneDir.totalSpace)}"
        binding.phoneProgress.progress = ((phoneUsed.toFloat() / phoneDir.totalSpace) * 100).toInt()
        binding.phoneButton.setOnClickListener { openPhoneMemoryViewer(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)

        supportActionBar?.title = "Storage chooser"
        lockType = intent.getSerializableExtra("lock_type") as LockType
        outputFolder = intent.getStringExtra("output_Folder") ?: ""

        // Runs only after the binding is inflated, since it writes to the binding's views.
        updateStorageInfo()
        // Set after onCreate so only the first onResume sees it. On a tablet that first call
        // sets finishOnPause to false.
        pendingRequest = LayoutHelper.isTablet(this)
    }

    override fun onResume() {
        super.onResume()
        // On a tablet, the first resume sets this to false and every later resume sets it to true.
        // On other devices it is always true here.
        finishOnPause = !pendingRequest
        // Later resumes always set finishOnPause to true.
        pendingRequest = false
    }
}
