/*
 * Lists the images in the intruder folder under the phone memory path, newest first, each with its
 * capture time, and lets the user open one full size or delete it. onCreate sets up the toolbar
 * and the new-selfie notice, then calls loadItems, which reads the folder on the IO dispatcher and
 * copies the result into intruderItems on the main thread. The adapter binds rows from that shared
 * list, and a delete reloads it. showingFullImage links the full-image view to back handling.
 */
package kk.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityIntruderBinding
import databinding.ItemIntruderBinding
import app.fileutil.PreferenceStore
import kk.gallerylock.MyApplication
import common.model.LockType
import common.AppLogger
import com.midatec.filelocker.R
import common.util.AdManager
import common.ui.BaseActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.util.StoragePaths

class IntruderViewActivity : BaseActivity() {

  private lateinit var dateFormat: SimpleDateFormat
  private lateinit var binding: ActivityIntruderBinding

  private val intruderItems = ArrayList<IntruderItem>()
  private var adapter: IntruderAdapter? = null
  private var showingFullImage: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityIntruderBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.toolbar)
    setupActionBar(supportActionBar)

    supportActionBar?.title = getString(R.string.intruder_selfie)

    // The count is cleared after it is shown, so the notice appears only once for each batch of
    // new selfies.
    if (PreferenceStore.getNewIntruderCount(this) >= 1) {
      binding.newSelfiesLayout.visibility = View.VISIBLE
      binding.newSelfiesText.text = java.lang.String.format(
        this.getString(R.string.new_intruder_selfies_captured),
        PreferenceStore.getNewIntruderCount(this)
      )
      PreferenceStore.setNewIntruderCount(this, 0)
    }else{
      binding.newSelfiesLayout.visibility = View.GONE
      // An interstitial is tried only when no new selfies are shown. Its result makes the next
      // onResume leave finishOnPause off.
      skipResumeAd = AdManager.showInterstitial(this)
    }

    // This must be set before loadItems, because the IO block uses it. The pattern gives an
    // English month abbreviation and a 12-hour time with an AM/PM marker, whatever the device
    // locale.
    dateFormat = SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.ENGLISH)
    loadItems()
  }

  private fun loadItems() {
    lifecycleScope.launch(Dispatchers.Main) {
      // Filled off the main thread, then swapped into the adapter's list on it.
      val loaded = ArrayList<IntruderItem>()
      withContext(Dispatchers.IO) {

        val folder = File("${StoragePaths.getPhoneMemoryPath()}//.fileLockEncryptedFiles/intruder")
        // listFiles returns null if the folder is missing or cannot be read, so the list stays
        // empty and emptyView is shown.
        val listOfFiles = folder.listFiles()

        if (listOfFiles != null) {
          AppLogger.log("files :: " + listOfFiles.size)

          // newest first
          if (listOfFiles.size > 1) {
            // The comparator puts s1 before s0, so a larger lastModified comes first. For example,
            // files stamped 100 and 200 are ordered 200, then 100.
            listOfFiles.sortWith { s0, s1 -> s1.lastModified().compareTo(s0.lastModified()) }
          }

          for (file in listOfFiles) {
            val item = IntruderItem()
            item.imagePath = file.toString()
            item.imageTime = dateFormat.format(Date(file.lastModified()))
            loaded.add(item)
          }
        }

      }
      intruderItems.clear()
      intruderItems.addAll(loaded)
      // Only the first load attaches the adapter and the layout manager. Later loads, such as the
      // one after a delete, just refresh the rows that are already bound.
      if (adapter == null) {
        adapter = IntruderAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this@IntruderViewActivity)
        binding.recyclerView.adapter = adapter
      } else {
        adapter?.notifyDataSetChanged()
      }
      binding.emptyView.visibility = if (intruderItems.isEmpty()) View.VISIBLE else View.GONE
    }
  }

  /**
   * newSelfiesLayout stays hidden after this, because only the list is restored.
   */
  private fun hideFullImage(){
    showingFullImage = false
    binding.fullImage1.visibility = View.GONE
    binding.recyclerView.visibility = View.VISIBLE
  }

  /**
   * Back closes an open full image first and leaves the activity only on the next press.
   */
  override fun handleBackPressed() {
    if(showingFullImage){
      hideFullImage()
    }else {
      super.handleBackPressed()
    }
  }

  fun setShowingFullImage(showingFullImage: Boolean) {
    this.showingFullImage = showingFullImage
  }

  /**
   * Set from the interstitial result in onCreate and read once in onResume.
   */
  private var skipResumeAd: Boolean = false

  override fun onStart() {
    super.onStart()
    // Paired with hideBanner in onStop, so the banner is reloaded on each start.
    AdManager.loadBanner(binding.adViewContainer, this)
  }

  override fun onResume() {
    super.onResume()
    finishOnPause = !skipResumeAd
    // Cleared so that later resumes set finishOnPause again.
    skipResumeAd = false
  }

  override fun onStop() {
    super.onStop()
    AdManager.hideBanner(binding.adViewContainer)
  }

  private inner class IntruderAdapter() : RecyclerView.Adapter<IntruderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntruderViewHolder {
      return IntruderViewHolder(ItemIntruderBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: IntruderViewHolder, pos: Int) {
      val item = intruderItems[pos]
      // Each row gets its thumbnail through loadThumbnail, which is given the IMAGES lock type.
      loadThumbnail(item.imagePath, LockType.IMAGES.ordinal, holder.bind.imageView)

      holder.bind.timeText.text = item.imageTime

      holder.bind.imageView.setOnClickListener {
        setShowingFullImage(true)
        binding.recyclerView.visibility = View.GONE
        binding.newSelfiesLayout.visibility = View.GONE
        binding.fullImage1.visibility = View.VISIBLE

        // The full-size image is loaded from the file path this row captured when it was bound.
        MyApplication.picasso.load(File(item.imagePath)).into(binding.fullImage1)

      }

      holder.bind.deleteButton.setOnClickListener {
        val file = File(item.imagePath)
        // The result of delete is not checked. The list is rebuilt from the folder, so it shows
        // whatever is still on disk.
        file.delete()

        loadItems()
      }
    }

    override fun getItemCount(): Int {
      return intruderItems.size
    }

  }

  private class IntruderViewHolder(val bind: ItemIntruderBinding)
      : RecyclerView.ViewHolder(bind.root)


  /**
   * Both fields default to empty strings, and loadItems fills them for every file it finds.
   */
  data class IntruderItem(
    var imagePath: String = "",
    var imageTime: String = ""
  )

}
