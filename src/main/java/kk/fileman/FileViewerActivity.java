/*
 * Lets the user browse one storage root, tick files and lock them. LoadFolderTask scans a folder
 * off the UI thread through scanDirectory and folderSummary. refreshList then sorts the shared
 * files list and hands it to FileListAdapter, whose row clicks either toggle a file in
 * selectedFiles or open a subfolder after saving the scroll position. Back first clears any
 * selection, then climbs to the parent folder, and finishes at rootPath. A finished lock returns
 * 1111; a pause returns 1234 unless finishOnPause was cleared.
 */
package kk.fileman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.midatec.filelocker.R;

import common.helper.MimeTypes;
import common.model.FileItem;
import common.model.LockType;
import common.ui.BaseActivity;
import common.util.AdManager;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kk.gallerylock.MyApplication;

public class FileViewerActivity extends BaseActivity {

	private RecyclerView fileList;
	private TextView pathText;
	private TextView detailsText;
	private TextView emptyText;
	private ProgressBar progressBar;
	/**
	 * Rows of the folder shown now. scanDirectory replaces the list whole, refreshList sorts it in
	 * place, and the adapter copies it into its own list.
	 */
	protected ArrayList<FileItem> files = new ArrayList<>();
	/**
	 * Holds only file rows, never folders. lockClicked checks the first entry with
	 * isAccessBlocked, and LockFilesTask locks all of them.
	 */
	protected ArrayList<FileItem> selectedFiles = new ArrayList<>();
	private String outputFolder;
	private LockType lockType;

	private FileListAdapter adapter = null;
	
	/**
	 * Folder being shown. scanDirectory sets it and navigateUp trims it, and it is the key for
	 * saved scroll states.
	 */
	private String currentPath = "";

	/**
	 * True means the next select-all toggle ticks every file; false means it unticks them.
	 */
	private boolean allSelected;

	private Handler handler = new Handler();

	/**
	 * Set when onCreate showed an interstitial, so onResume skips one finish-on-pause.
	 */
	private boolean interstitialShown = false;
	/**
	 * Scroll position per folder path, kept under "index" and "top". It is saved before opening a
	 * subfolder and used up when that folder is shown again with restore on.
	 */
	private HashMap<String, Bundle> scrollStates = new HashMap<String, Bundle>();

	private LinearLayoutManager layoutManager;

	/**
	 * Top folder for browsing; navigateUp stops here and back then finishes the activity.
	 */
	private String rootPath;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_manager_file_viewer_activity);

		setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
		setupActionBar(getSupportActionBar());

		Intent i = getIntent();
		lockType = (LockType) i.getSerializableExtra("lock_type");
		outputFolder = i.getStringExtra("output_Folder");

		allSelected = true;

		fileList = findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		fileList.setLayoutManager(layoutManager);
		pathText = findViewById(R.id.fileRootTxt);
		detailsText = findViewById(R.id.fileDetailsTxt);
		emptyText = findViewById(R.id.no_items);

		progressBar = findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);


		interstitialShown = AdManager.showInterstitial(this);

		loadRootFolder();
		
	}

	/**
	 * Picks rootPath and the title from the rootPath extra, phone_memory or sdcard, then loads
	 * that folder scrolled to the top.
	 */
	private void loadRootFolder() {
		Intent i = getIntent();

		if (i!=null && i.hasExtra("rootPath")) {
			String rootPathType = i.getStringExtra("rootPath");
			if (rootPathType.equals("phone_memory")) {
				rootPath = StoragePaths.getPhoneMemoryPath();
				getSupportActionBar().setTitle(getString(R.string.phone_memory));
			} else if (rootPathType.equals("sdcard")) {
				rootPath = StoragePaths.getSdCardPath(this);
				getSupportActionBar().setTitle(getString(R.string.sd_card));
			}

			
		}
		new LoadFolderTask(false).execute(rootPath);
	}
	
	/**
	 * Counts non-hidden subfolders and files for the details line; the plural is used only for
	 * counts above one, so 2 folders and 1 file give "2 folders, 1 file". A non-folder or an
	 * unreadable folder gives an empty string.
	 */
	private String folderSummary(File folder) {
		if (folder == null || !folder.isDirectory())
			return "";
		File[] children = folder.listFiles();
		if (children == null)
			return "";
		int directories = 0;
		int fileCount = 0;
		for (File file : children) {
			if (file.getName().startsWith("."))
				continue;
			if (file.isDirectory())
				directories++;
			else
				fileCount++;
		}

		return directories
				+ ((directories > 1) ? " folders" : " folder") + ", " + fileCount
				+ ((fileCount > 1) ? " files" : " file");
	}
	
	/**
	 * Size label for a row. Files get a formatted byte size and folders the count of non-hidden
	 * children, so 3 visible and 2 dot entries give "3 items". A null listing gives "system
	 * folder", and any exception gives "unknown".
	 */
	private String itemSizeText(File file, long size, Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			if (file.isFile()) {
				sb.append(Formatter.formatFileSize(context, size));
			} else {
				File[] listFiles = file.listFiles();
				if (listFiles == null) {
					sb.setLength(0); // clear
					sb.append("system folder");
				} else {
					int itemCount = 0;
					for (File child : listFiles) {
						if (child.getName().startsWith("."))
							continue;
						itemCount++;
					}
					sb.append(itemCount);
					sb.append(" items");
				}
			}
		} catch (Exception e) {
			sb.setLength(0);
			sb.append("unknown");
		}
		return sb.toString();
	}

	/**
	 * Scans the given directory and creates the list of its non-hidden child items
	 */
	private void scanDirectory(String path) {
		File f = new File(path);
		// A path that is not a folder leaves both currentPath and files unchanged.
		if (!f.isDirectory()) {
			return;
		}
		currentPath = path;

		File[] tempList = f.listFiles();
		// Filled apart and swapped in whole, so the UI thread never iterates a list that changes.
		ArrayList<FileItem> files = new ArrayList<>();
		// An unreadable folder shows as empty rather than keeping the previous rows.
		if (tempList == null) {
			this.files = files;
			return;
		}
		FileItem item;
		File file;
		for (int i = 0; i < tempList.length; i++) {
			file = tempList[i];
			if (file.getName().startsWith("."))
				continue; // . files
			item = new FileItem();
			// Folders keep size 0; their label comes later from the child count.
			if (file.isDirectory()) {
				item.setFile(false);
				item.setSize(0);
			} else {
				item.setFile(true);
				item.setSize(file.length());
			}
			item.setFileName(file.getName());
			item.setFilePath(file.toString());
			files.add(item);
		}
		this.files = files;
	}

	/**
	 * @return true if root directory(go back to prev activity) , false if current directory (go back to parent directory)
	 */
	private boolean navigateUp() {
		//go up to the parent directory unless at the root path
		if(currentPath.equals(rootPath)){
			return true;
		}

		// Drops the last path segment, so /storage/emulated/0/DCIM becomes /storage/emulated/0.
		// The folder is reloaded with scroll restore, which brings back the position saved on
		// entering the subfolder.
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		Logger.i("currentPath",currentPath);
		new LoadFolderTask(true).execute(currentPath);
		return false;
	}

	/**
	 * Does nothing with no selection, and stops before the dialog when isAccessBlocked returns
	 * true for the first selected path.
	 */
	public void lockClicked(View v) {
		if (selectedFiles.size() > 0) {
			if(isAccessBlocked(selectedFiles.get(0).getFilePath())){
				return;
			}
			showLockDialog();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clh_selectall:
			toggleSelectAll();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}

		// Every item counts as handled, unknown ones included.
		return true;
	}

	/**
	 * Acts on file rows only. One call ticks every file and rebuilds selectedFiles from them; the
	 * next unticks them. The list is then redrawn at its saved scroll position.
	 */
	private void toggleSelectAll() {
		if (allSelected) {
			selectedFiles.clear();
			for (FileItem f : files) {
				if(f.isFile()) {
					f.setSelected(true);
					selectedFiles.add(f);
				}
			}
			allSelected = false;
		} else {
			for (FileItem f : files) {
				if(f.isFile()) {
					f.setSelected(false);
					selectedFiles.remove(f);
				}
			}
			allSelected = true;
		}
		refreshList(true);
	}

	private void showLockDialog() {
		
		// The format string receives the number of selected files.
		String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock),selectedFiles.size());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.lock))
				.setMessage(message)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.lock), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finishOnPause is cleared next, so the following pause does not end the
						// screen with 1234 while locking runs.
						new LockFilesTask().execute();
						finishOnPause = false;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Case-insensitive order by full path; within one folder this is the same as ordering by name.
	 */
	private class NameComparator implements Comparator<FileItem> {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			return lhs.getFilePath().compareToIgnoreCase(rhs.getFilePath());
		}
	}

	/**
	 * Puts folders before files and treats rows of the same kind as equal. Collections.sort is
	 * stable, so running this after NameComparator keeps each group in path order.
	 */
	private class FileFirstComparator implements Comparator<FileItem> {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			boolean lhsIsFile = lhs.isFile();
			boolean rhsIsFile = rhs.isFile();

			if (lhsIsFile && !rhsIsFile) {
				return 1;
			} else if (!lhsIsFile && rhsIsFile) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Stores the first visible position and the top offset of the first child for currentPath,
	 * replacing any earlier entry.
	 */
	public void saveScrollPosition() {
		if (scrollStates.containsKey(currentPath)) {
			scrollStates.remove(currentPath);
		}

		View firstChild = fileList.getChildAt(0);
		int top = firstChild != null ? firstChild.getTop() : 0;
		int index = layoutManager.findFirstVisibleItemPosition();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putInt("top", top);
		scrollStates.put(currentPath, bundle);
	}

	/**
	 * No rows shows the empty text. Otherwise the list stays invisible while it is sorted and
	 * loaded into the adapter. It then either restores and deletes the saved scroll for
	 * currentPath, so the state applies once, or jumps to the top.
	 */
	public void refreshList(boolean restoreScrollPos) {
		if (files == null || files.size() == 0) {
			fileList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			fileList.stopScroll();
			emptyText.setVisibility(View.GONE);
			fileList.setVisibility(View.INVISIBLE);

			Collections.sort(files, new NameComparator());
			Collections.sort(files, new FileFirstComparator());

			// A new adapter is made when none exists or none is attached, and it is attached just
			// below.
			if (adapter == null || fileList.getAdapter() == null) {
				adapter = new FileListAdapter();
			}

			adapter.setItems(files);

			if (fileList.getAdapter() == null) {
				fileList.setAdapter(adapter);
			}

			if (restoreScrollPos) {
				if (scrollStates.containsKey(currentPath)) {
					Bundle bundle = scrollStates.get(currentPath);
					int pos = bundle.getInt("index");
					int top = bundle.getInt("top");
					layoutManager.scrollToPositionWithOffset(pos, top);
					scrollStates.remove(currentPath); // clear scroll state for
														// current folder
				}
			} else {
				layoutManager.scrollToPositionWithOffset(0,0);
			}

			fileList.setVisibility(View.VISIBLE);
		}
		updateTitle();
	}

	/**
	 * Shows selected over total rows, e.g. 2 ticked among 10 rows gives "2/10"; the total includes
	 * folders.
	 */
	protected void updateTitle() {
		if (selectedFiles.size() > 0) {
			getSupportActionBar().setTitle(
					selectedFiles.size() + "/" + files.size());
		} else {
			getSupportActionBar().setTitle(
					"Select files");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause = true;
	}

	/**
	 * finishOnPause is true unless an in-app action cleared it. Pausing then finishes with 1234,
	 * which the chooser passes on. It is re-armed after every pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (finishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		finishOnPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the finish-on-pause only for the first resume after an interstitial was shown. Later
		// resumes arm it again.
		finishOnPause = !interstitialShown;
		interstitialShown = false;
	}

	@Override
	public void onBackPressed() {
		// Back first clears the selection, then climbs folders, and finishes only at rootPath.
		if (selectedFiles.size() > 0) {
			clearSelection(true);
			return;
		} else {
			if (navigateUp())
				finish();
		}
	}

	private void clearSelection(boolean restoreScroll) {
		selectedFiles.clear();
		for (FileItem f : files) {
			f.setSelected(false);
		}
		updateTitle();
		refreshList(restoreScroll);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_childlist_activity_menu, menu);
		return true;
	}

	/**
	 * A file row toggles its selection and updates its tick image in place. A folder row saves
	 * this folder's scroll state and opens the subfolder at its top.
	 */
	public void onItemClicked(ImageView checkBox, FileItem file) {
		if (file.isFile()) {
			toggleSelected(checkBox, file);
		} else {
			saveScrollPosition();
			new LoadFolderTask(false).execute(file.getFilePath());
		}
	}

	private void toggleSelected(ImageView checkBox, FileItem file) {
		if (file.isSelected()) {
			deselect(checkBox, file);
		} else {
			select(checkBox, file);
		}
		updateTitle();
	}

	private void deselect(ImageView checkBox, FileItem file) {
		checkBox.setImageResource(R.drawable.untic);
		file.setSelected(false);
		selectedFiles.remove(file);
	}

	private void select(ImageView checkBox, FileItem file) {
		checkBox.setImageResource(R.drawable.tic);
		file.setSelected(true);
		selectedFiles.add(file);
	}

	/**
	 * Keeps its own copy of the rows. Each bind fills the text, caches size text and file type on
	 * the FileItem, and wires the row click to onItemClicked.
	 */
	private class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

		private ArrayList<FileItem> items = new ArrayList<FileItem>();

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View row = LayoutInflater.from(FileViewerActivity.this).inflate(
					R.layout.child_list_list_items, parent, false);
			return new FileViewHolder(row);
		}

		@Override
		public void onBindViewHolder(final FileViewHolder holder, int position) {

			final FileItem item = items.get(position);

			holder.titleText.setText(item.getFileName());
			
			// Empty size text means it has not been computed yet; it is worked out once and kept
			// on the item.
			if (item.getSizeText().length()==0) {
				item.setSizeText(itemSizeText(new File(item.getFilePath()), item.getSize(),
						FileViewerActivity.this));
			}
			holder.sizeText.setText(item.getSizeText());

			// -1 marks a file type not yet looked up.
			if (item.getFileType()==-1) {
				item.setFileType(MimeTypes.getFileType(item.getFilePath()));
			}
			
			
			// Cancels any thumbnail load still pending for this recycled view before starting the
			// one for this row.
			MyApplication.picasso.cancelRequest(holder.thumbnail);
			loadThumbnail(item.getFilePath(), item.getFileType(), holder.thumbnail);

			if (item.isFile()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (item.isSelected()) {
					holder.checkBox.setImageResource(R.drawable.tic);
				} else { 
					holder.checkBox.setImageResource(R.drawable.untic);
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(holder.checkBox, item);
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		private class FileViewHolder extends RecyclerView.ViewHolder {

			public RelativeLayout layout;
			public ImageView thumbnail;
			public ImageView checkBox;
			public TextView titleText;
			public TextView sizeText;

			public FileViewHolder(View view) {
				super(view);
				layout = view.findViewById(R.id.parent_layout);
				thumbnail = view.findViewById(R.id.imageview1);
				checkBox = view.findViewById(R.id.multi_select_img);
				titleText = view.findViewById(R.id.title_txt);
				sizeText = view.findViewById(R.id.file_size_txt);
			}
		}

		/**
		 * Replaces the rows, signalling the full removal and then the insert of the whole new
		 * range.
		 */
		public void setItems(ArrayList<FileItem> newItems) {
			items.clear();
			notifyDataSetChanged();
			items.addAll(newItems);
			notifyItemRangeInserted(0, items.size());
		}
	}
	
	/**
	 * Scans a folder off the UI thread, then sets the path, summary and list on it. restoreScroll
	 * chooses whether the folder's saved scroll state is used.
	 */
	class LoadFolderTask extends AsyncTask<String, Void, Void> {
		
		private boolean restoreScroll = false;
		private String summary = "";

		public LoadFolderTask(boolean restoreScroll) {
			this.restoreScroll = restoreScroll;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			scanDirectory(params[0]);

			// Reads currentPath, not the argument, so a path that was not a folder summarises the
			// folder still shown.
			File file = new File(currentPath);
			summary = folderSummary(file);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pathText.setText("Path : " + currentPath);
			detailsText.setText(summary);
			refreshList(restoreScroll);

			// After 100 ms, hides the progress bar and shows the list only when the folder has
			// rows.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					if (files.size() != 0) {
						fileList.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden while scanning; refreshList makes it visible again.
			progressBar.setVisibility(View.VISIBLE);
			fileList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Locks every selected file into outputFolder with lockType off the UI thread, showing each
	 * progress message in a dialog. It then toasts, returns 1111 and finishes.
	 */
	class LockFilesTask extends AsyncTask<Void, String, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			lockFiles(selectedFiles, outputFolder, lockType,
					new ProgressListener() {
						@Override
						public void onProgress(String message) {
							publishProgress(message);
						}
					});
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FileViewerActivity.this,
					getString(R.string.successfully_locked), Toast.LENGTH_LONG).show();
			setResult(1111, new Intent());
			finish();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FileViewerActivity.this, null,
					getString(R.string.loading));
		}
	}
	
}
