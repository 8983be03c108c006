/*
 * Shows used and total space for phone memory and SD card, and opens FileViewerActivity on
 * whichever is tapped, passing on the lock type and output folder it received. Result 1111 from
 * the viewer finishes this screen, and 1234 is relayed to its own caller before finishing. Like
 * the viewer, it finishes with 1234 on a pause unless a tap or the first resume after an
 * interstitial cleared finishOnPause.
 */
package kk.fileman;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.midatec.filelocker.R;

import common.model.LockType;
import common.ui.BaseActivity;
import common.util.AdManager;
import common.util.StoragePaths;

import java.io.File;

public class StorageChooserActivity extends BaseActivity {

	/**
	 * Passed unchanged from this screen's intent to FileViewerActivity, as is lockType.
	 */
	private String outputFolder;

	private LockType lockType;

	private boolean interstitialShown = false;

	private RelativeLayout phoneMemoryContainer;
	private RelativeLayout sdCardContainer;
	private ProgressBar sdMemoryBar;
	private ProgressBar phoneMemoryBar;
	private TextView sdMemorySize;
	private TextView phoneMemorySize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storage_chooser_activity);

		setSupportActionBar(findViewById(R.id.my_awesome_toolbar));

		setupActionBar(getSupportActionBar());
		getSupportActionBar().setTitle("Storage chooser");

		Intent i = getIntent();
		lockType = (LockType) i.getSerializableExtra("lock_type");
		outputFolder = i.getStringExtra("output_Folder");

		phoneMemoryContainer = findViewById(R.id.phone_memory_relative_container);
		sdCardContainer = findViewById(R.id.sd_memory_relative_container);
		phoneMemorySize = findViewById(R.id.phone_memory_size);
		sdMemorySize = findViewById(R.id.sd_memory_size);
		phoneMemoryBar = findViewById(R.id.phone_memory_progressbar);
		sdMemoryBar = findViewById(R.id.sd_memory_progressbar);

		updateStorageInfo();

		interstitialShown = AdManager.showInterstitial(this);

	}

	/**
	 * Phone memory is shown only when more than one storage path exists; the SD card row is always
	 * filled in. Used space is total minus free, and the bar percent is truncated, so 30 GB used
	 * of 64 GB gives 46.
	 */
	private void updateStorageInfo() {

		if (StoragePaths.getStoragePaths(this).size()>1) {
			
			File internalMemory = new File(StoragePaths.getPhoneMemoryPath());
			
			phoneMemoryContainer.setVisibility(View.VISIBLE);
			long phoneMemory = internalMemory.getTotalSpace() - internalMemory.getFreeSpace();
			phoneMemorySize.setText(Formatter.formatFileSize(this, phoneMemory) + " / "
					+ Formatter.formatFileSize(this, internalMemory.getTotalSpace()));

			phoneMemoryBar.setProgress((int) ((phoneMemory / (float) internalMemory.getTotalSpace()) * 100));
			
		} else {
			phoneMemoryContainer.setVisibility(View.GONE);
		}
		
		File externalMemory = new File(StoragePaths.getSdCardPath(this));
		long sdMemory = externalMemory.getTotalSpace() - externalMemory.getFreeSpace();
		sdMemorySize.setText(Formatter.formatFileSize(this, sdMemory) + " / "
				+ Formatter.formatFileSize(this, externalMemory.getTotalSpace()));

		sdMemoryBar.setProgress((int) ((sdMemory / (float) externalMemory.getTotalSpace()) * 100));

		// The tap clears finishOnPause so opening the viewer does not end this screen, then starts
		// it for a result with the matching rootPath extra.
		phoneMemoryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishOnPause = false;
				Intent i = new Intent(StorageChooserActivity.this, FileViewerActivity.class);
				i.putExtra("rootPath", "phone_memory");
				i.putExtra("lock_type", lockType);
				i.putExtra("output_Folder", outputFolder);
				startActivityForResult(i, 0);
			}
		});

		sdCardContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishOnPause = false;
				Intent i = new Intent(StorageChooserActivity.this, FileViewerActivity.class);
				i.putExtra("rootPath", "sdcard");
				i.putExtra("lock_type", lockType);
				i.putExtra("output_Folder", outputFolder);
				startActivityForResult(i, 0);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Finishing on pause is re-armed each time the screen starts.
		finishOnPause = true;
	}

	@Override
	protected void onPause() {
		// A pause that no tap or interstitial excused ends this screen with 1234; the flag is
		// re-armed afterwards.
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
		// True only for the first resume after an interstitial was shown, which skips one
		// finish-on-pause.
		finishOnPause = !interstitialShown;
		interstitialShown = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 follows a finished lock, so this screen just closes. 1234 comes from the viewer
		// being paused and is passed on to this screen's caller.
		if (resultCode == 1111) {
			finish();
		} else if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}
}
