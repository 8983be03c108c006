/*
 * Shows, as a grid or list, the device folders that hold files of the lock type passed in the
 * intent. onCreate reads the lock type and output folder extras, sets up the view and starts
 * LoadFoldersTask, which scans paths off the main thread, groups each file under its parent
 * folder, then builds or refreshes the adapter on the UI thread. Tapping a folder hands its files
 * to ChildListActivity through SharedState and starts it for a result. A finishOnPause flag, set
 * in onStart and onResume and cleared before internal navigation, closes the screen with result
 * 1234 when it is paused for any other reason.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.ui.GridHelper;
import common.ui.ItemListAdapter2;
import common.util.AdManager;
import common.model.FileItem;
import common.model.Folder;
import common.model.LockType;
import common.helper.FileScanner;
import common.data.SharedState;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends BaseActivity {

	protected RecyclerView recyclerView;
	protected TextView 	  noFilesView;
	protected ProgressBar loadingView;

	
	private int viewType;

	private LockType lockType;
	private String outputFolder;

	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> folderPaths = new ArrayList<String>();
	private ArrayList<Folder> folders = new ArrayList<Folder>();
	private FolderAdapter adapter;
	
	private boolean interstitialShown = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1111 from the child closes this screen without setting a result; 1234 is passed
		// on to this screen's own caller before closing.
		if (resultCode == 1111) {
			finish();
		} else if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_activity);

		Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		
		ActionBar actionBar = getSupportActionBar();
		setupActionBar(actionBar);

		recyclerView = findViewById(R.id.recyclerView);
		noFilesView = findViewById(R.id.imgNoFiles);
		loadingView = findViewById(R.id.loadingView);

		// The intent must carry a "lock_type" extra, since it is dereferenced on the next line.
		lockType = (LockType) getIntent().getSerializableExtra("lock_type");
		Logger.i("lockType :: " + lockType.ordinal() + " :: " + lockType.toString());
		actionBar.setTitle("Device " + titleFor(lockType));
		// The returned view type is kept for when refreshAdapter first builds the adapter.
		viewType = GridHelper.setupGrid(this, recyclerView, lockType, true);
		noFilesView.setVisibility(View.GONE);

		outputFolder = getIntent().getStringExtra("folder_name");

		// The loading view stays visible from onPreExecute until onPostExecute.
		new LoadFoldersTask().execute();
		
		// The returned flag is read and cleared by the next onResume.
		interstitialShown = AdManager.showInterstitial(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen other than through an internal navigation closes it
		if(finishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		// Re-armed after every pause, so clearing it in openFolder covers only the single pause
		// caused by opening the child.
		finishOnPause = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When showInterstitial reported true, the next pause does not close the screen; the flag
		// is consumed here so this applies only once.
		finishOnPause = !interstitialShown;
		interstitialShown = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause  = true;
	}

	/**
	 * The first call creates the adapter over the folders list; later calls only notify the
	 * existing adapter that the data changed.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new FolderAdapter(this, folders, viewType, lockType);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears finishOnPause so the onPause caused by opening the child screen does not close this one.
	 */
	private void openFolder(Folder folder) {
		finishOnPause = false;
		Intent intent = new Intent(this, ChildListActivity.class);
		// The file list goes through SharedState rather than as an intent extra.
		SharedState.folderFiles = folder.getFiles();
		intent.putExtra("folder_name", folder.getName());
		intent.putExtra("output_Folder", outputFolder);
		intent.putExtra("lock_type", lockType);
		startActivityForResult(intent, 0);
	}

	/**
	 * Runs on the background thread and rebuilds all three lists each time. A folder's name is its
	 * last path segment, so "/sdcard/DCIM/Camera" becomes "Camera".
	 */
	private void loadFolders() {
		filePaths.clear();
		folderPaths.clear();
		FileScanner.scanFiles(lockType, filePaths, folderPaths);

		folders.clear();
		ArrayList<FileItem> items;
		FileItem item;

		for (String folderPath : folderPaths) {
			Folder folder = new Folder();
			folder.setName(folderPath.substring(folderPath.lastIndexOf("/") + 1));
			folder.setFiles(new ArrayList<FileItem>());
			// Folders are added in the same order as folderPaths, so an index into one list
			// matches the other.
			folders.add(folder);
		}

		for (String filePath : filePaths) {
			File file = new File(filePath);
			item  = new FileItem();
			item.setFilePath(filePath);
			item.setFileName(file.getName());
			item.setSize(file.length());
			// Files are matched to folders by exact parent path: "/sdcard/DCIM/Camera/a.jpg" has
			// parent "/sdcard/DCIM/Camera". This relies on the scanner listing every file's parent
			// in folderPaths.
			int folderIndex = folderPaths.indexOf(file.getParent());
			
			items = folders.get(folderIndex).getFiles();
			items.add(item);
		}
	}

	private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadFolders();
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			// Runs on the UI thread, so views and the adapter can be touched here.
			loadingView.setVisibility(View.GONE);
			refreshAdapter();
		}

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

	}

	class FolderAdapter extends ItemListAdapter2 {

		public FolderAdapter(Activity context, ArrayList<Folder> items, int viewType, LockType lockType) {
			super(context, items, viewType, lockType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

			final Folder folder = items.get(position);
			
			// View type 0 binds an image holder with a thumbnail; any other type binds a folder
			// holder with a fixed folder icon.
			if(getItemViewType(position) != 0) {
				FolderHolder folderHolder = (FolderHolder) holder;

				folderHolder.titleText.setText(folder.getName() + " (" + folder.getFiles().size() + ")");
				folderHolder.lock.setVisibility(View.GONE);
				folderHolder.icon.setImageResource(R.drawable.placeholder_folder);
				folderHolder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openFolder(folder);
					}
				});
			} else {
				ImageHolder imageHolder = (ImageHolder) holder;
				imageHolder.titleText.setText(folder.getName() + " (" + folder.getFiles().size() + ")");
				imageHolder.lock.setVisibility(View.GONE);

				// An empty folder shows the placeholder; otherwise the first file's thumbnail is
				// loaded using the lock type's ordinal.
				if (folder.getFiles().size() >= 1) {
					loadThumbnail(folder.getFiles().get(0).getFilePath(), lockType.ordinal(), imageHolder.thumbnail);
				} else {
					imageHolder.thumbnail.setImageResource(R.drawable.placeholder);
				}

				imageHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFolder(folder);
					}
				});
			}
		
		}
	}
}
