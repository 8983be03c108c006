/*
 * Displays a list of locked image entries in a swipeable pager, starting at the position passed in
 * the intent, and offers delete, unlock, move, share, crop and slideshow actions on the page
 * currently shown. The list arrives through SharedState.fileList, and every action reads it at
 * currentPosition, which the pager's page listener keeps in step. Delete and unlock run as
 * AsyncTasks that update the file map, drop the entry with removeCurrentImage, then either rebuild
 * the pager or finish when nothing is left. The finishOnPause flag is set in onStart and onResume
 * and cleared only before this screen launches crop, slideshow or the share chooser, so any other
 * pause finishes the activity with result 1234. A finished crop is registered as a new database
 * row and file map entry before the activity closes.
 */
package kk.imagelocker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.midatec.filelocker.R;
import com.theartofdev.edmodo.cropper.CropImage;

import common.util.AdManager;
import common.ui.BaseActivity;
import common.model.FileItem;
import common.model.LockType;
import common.helper.LockerUtils;
import common.data.SharedState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kk.gallerylock.MyApplication;
import kk.view.HackyViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows full image. Also allow you to do basic edit for image.
 */
public class ImageViewerActivity extends BaseActivity {
    /**
     * The list taken from SharedState in onCreate. The pager adapter keeps its own copy, so
     * changes here reach the screen only through setupPager.
     */
    private ArrayList<FileItem> images = new ArrayList<>();
    /**
     * Folder names from the "all_folders" intent extra; the move dialog offers exactly these as
     * targets.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;
    private HackyViewPager viewPager;
    /**
     * Index into images of the page on screen. onPageSelected and removeCurrentImage update it,
     * and all actions read it.
     */
    private int currentPosition;
    private Toolbar toolbar;
    private RelativeLayout bottomLayout;
    /**
     * True while the interstitial shown in onCreate may still be on top; onResume reads it once so
     * that the pause caused by the ad does not finish the activity.
     */
    private boolean adPending = false;
    /**
     * Set just before the crop activity starts and read when its result arrives. Being static,
     * both values are shared by every instance of this activity.
     */
    private static String newFileId;
    private static String cropFilePath;
    /**
     * Shared by the three tasks: each shows a new dialog in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * On delete, asks user for delete confirmation. If confirm, deletes the image.
     */
    private void confirmDelete() {
        // The dialog is not shown when isAccessBlocked reports true for the current image.
        if (isAccessBlocked(images.get(currentPosition))) {
            return;
        }
        // The count is fixed at 1 because only the image on screen is deleted.
        String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(msg);
        // A null listener makes Cancel just close the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteImageTask().execute();
            }
        });
        builder.create().show();
    }

    /**
     * Removes the current image from the list and adjusts the position. Returns false when no image is left.
     */
    private boolean removeCurrentImage() {
        // Example: with three images at position 2, removal leaves size 2, and 2 <= 2 moves the
        // position to 1. At position 0 the position stays 0 and shows the former second image.
        // When the list becomes empty the method returns false and leaves the position unchanged.
        images.remove(currentPosition);
        if (images.size() == 0) {
            return false;
        }
        // currentPosition is stepped back only when it is now past the new size, so it never
        // points beyond the last remaining image; otherwise the next image takes its place.
        if (currentPosition != 0 && images.size() <= currentPosition) {
            currentPosition--;
        }
        return true;
    }

    public void deleteClick(View v) {
        confirmDelete();
    }

    /**
     * When user clicks on share button. It shares the current image to other apps.
     */
    public void shareButClicked(View v) {
        new ShareImagesTask().execute();
    }

    /**
     * Shows/hides the toolbar and bottomLayout with animation
     */
    private void toggleControlsVisibility() {
        // The tag holds 1 or 2 and is set in onCreate before any tap can arrive. It is parsed
        // through toString because setTag stores an Integer as an Object.
        if (Integer.parseInt(viewPager.getTag().toString()) == 1) {
            // The tag flips before the animations start, so a tap during a fade reverses the state
            // at once.
            viewPager.setTag(2);
            AnimatorSet toolbarAnimatorSet = new AnimatorSet();
            // The toolbar fades out while sliding up by its own height; the bottom layout below
            // slides down by its height. Hiding takes 500 ms.
            toolbarAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(toolbar, "alpha", 1.0f, 0f),
                    ObjectAnimator.ofFloat(toolbar, "translationY", 0, -toolbar.getHeight())
            );
            toolbarAnimatorSet.setDuration(500);
            toolbarAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The view becomes GONE only after the fade ends, so the slide is visible
                    // while it runs.
                    toolbar.setVisibility(View.GONE);
                }
            });
            toolbarAnimatorSet.start();

            AnimatorSet bottomLayoutAnimatorSet = new AnimatorSet();
            bottomLayoutAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(bottomLayout, "alpha", 1.0f, 0f),
                    ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight())
            );
            bottomLayoutAnimatorSet.setDuration(500);
            bottomLayoutAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomLayout.setVisibility(View.GONE);
                }
            });
            bottomLayoutAnimatorSet.start();
        } else {
            viewPager.setTag(1);
            // The view is made visible before its 300 ms fade-in starts, otherwise the animation
            // would not show.
            toolbar.setVisibility(View.VISIBLE);
            AnimatorSet toolbarAnimatorSet = new AnimatorSet();
            toolbarAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(toolbar, "alpha", 0f, 1.0f),
                    ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight(), 0)
            );
            toolbarAnimatorSet.setDuration(300);
            toolbarAnimatorSet.start();

            bottomLayout.setVisibility(View.VISIBLE);
            AnimatorSet bottomLayoutAnimatorSet = new AnimatorSet();
            bottomLayoutAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(bottomLayout, "alpha", 0f, 1.0f),
                    ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0)
            );
            bottomLayoutAnimatorSet.setDuration(300);
            bottomLayoutAnimatorSet.start();
        }
    }

    /**
     * It asks user for confirmation to unlock the image. It unlocks the image if user accepts.
     */
    private void confirmUnlock() {
        if (isAccessBlocked(images.get(currentPosition))) {
            return;
        }
        String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.unlock));
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UnlockImageTask().execute();
            }
        });

        builder.create().show();
    }

    public void unLockButtonClick(View v) {
        confirmUnlock();
    }

    private void setupPager() {
        // A new adapter is built each time because the adapter works on a copy of the list;
        // setCurrentItem then puts the pager back on the adjusted position.
        pagerAdapter = new ImagePagerAdapter(images);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * When user clicks moveButton, shows a dialog to move selected file to another folder
     */
    public void moveButtonClick(View v) {
        // With no folders there is nothing to choose, so no dialog opens.
        if (folderNames.size() < 1) {
            return;
        }
        final CharSequence folderItems[] = folderNames.toArray(new CharSequence[folderNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_folder));
        builder.setItems(folderItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the main thread, unlike delete and unlock. The chosen name, the current
                // file id and the "lockedfiles" table go to database.moveFile, then the entry
                // leaves this viewer's list, and the pager is rebuilt or the activity finishes if
                // it was the last.
                database.moveFile(folderItems[which].toString(), images.get(currentPosition).getFileId(), "lockedfiles");
                if (removeCurrentImage()) {
                    setupPager();
                } else {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 42 is left to the base class. The crop request with RESULT_OK is a finished crop.
        if (requestCode == 42) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The new row for the crop output takes the source image's folder, the name newFileId
            // + ".jpg", the IMAGES type ordinal and the size of the written file.
            ContentValues values = new ContentValues();
            values.put("fileid", newFileId);
            values.put("filepath", cropFilePath);
            values.put("foldername", images.get(currentPosition).getFolderName());
            values.put("filename", newFileId + ".jpg");
            values.put("type", LockType.IMAGES.ordinal());
            // This path is built the same way as the output URI given to the cropper in
            // onOptionsItemSelected, so the size is read from the file the crop produced.
            values.put("filesize", new File(SharedState.lockedDir + "/" + cropFilePath + "/" + newFileId).length());
            database.insert(values, "lockedfiles");
            // The map is loaded, given the new entry and saved back in this order, so the saved
            // map keeps the existing entries.
            HashMap<String, String> map = LockerUtils.loadFileMap(this);
            LockerUtils.addFileEntry(map, this, newFileId, newFileId + ".jpg", LockType.IMAGES.ordinal(), images.get(currentPosition).getFolderName());
            LockerUtils.saveFileMap(this, map);
            Toast.makeText(this, "Image cropped successfully", Toast.LENGTH_SHORT).show();
            finish();
        } else if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_viewer_activity);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle("");
        bottomLayout = findViewById(R.id.bottomLayout);
        folderNames = getIntent().getStringArrayListExtra("all_folders");
        // Callers must put the list into SharedState.fileList before starting this activity.
        // Clearing the static right away leaves this activity as the only holder.
        images = SharedState.fileList;
        SharedState.fileList = null;
        // Defaults to the first image when no position extra is given.
        currentPosition = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.pager);
        setupPager();
        viewPager.setTag(1);// 1 -> controls visible, 2 -> controls are invisible
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition on the page the user swiped to, so every action acts on
                // the image on screen.
                currentPosition = position;
            }
        });
        // The interstitial result is recorded for the first onResume.
        adPending = AdManager.showInterstitial(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_viewer_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.imgviewer_crop:
                // Cleared so that the pause caused by opening the cropper does not finish this
                // activity.
                finishOnPause = false;
                File sourceFile = new File(getFilePath(images.get(currentPosition)));
                Logger.i("crop :: " + sourceFile.toString());
                Uri source = Uri.fromFile(sourceFile);

                // The crop output gets a fresh id from the current time in milliseconds. It is
                // also used as the file name under lockedDir/cropFilePath.
                newFileId = System.currentTimeMillis() + "";
                // The output folder name comes from createFolderName; onActivityResult reads it
                // back through the static field.
                cropFilePath = createFolderName();
                Uri dest = Uri.fromFile(new File(SharedState.lockedDir + "/" + cropFilePath + "/" + newFileId));
                CropImage.activity(source).setOutputUri(dest).start(
                        this
                );
                break;
            case R.id.imgviewer_slideshow:
                finishOnPause = false;
                Intent i = new Intent(this, ImageSlideshowActivity.class);
                // The same list goes to the slideshow through the static handoff this activity
                // used to receive it.
                SharedState.fileList = images;
                i.putExtra("position", currentPosition);
                startActivityForResult(i, 0);
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishOnPause is still true, the pause was not caused by this screen's own crop,
        // slideshow or share launch, so the activity finishes with result 1234.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        // Reset so the next pause finishes the activity unless an action clears the flag again.
        finishOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the interstitial, this first resume leaves the flag false; clearing adPending
        // restores the usual behaviour for later resumes.
        finishOnPause = !adPending;
        adPending = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start arms finish-on-pause again.
        finishOnPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Image pager adapter, loads images using Picasso into a PhotoView.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<FileItem> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<FileItem> images) {
            // A copy: the tasks remove the image from the screen's list off the main thread, and
            // the pager must keep seeing the same count until setupPager gives it a new adapter.
            this.images = new ArrayList<>(images);
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The count is fixed for this adapter's life because it comes from the copy made in
            // the constructor.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, container, false);
            PhotoView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar loadingBar = imageLayout.findViewById(R.id.loading);
            // fit and centerCrop scale the image to the PhotoView's size. RGB_565 uses 2 bytes per
            // pixel instead of the 4 of ARGB_8888 and drops alpha.
            RequestCreator creator = MyApplication.picasso.load(new File(getFilePath(images.get(position))));
            creator.fit();
            creator.centerCrop();
            creator.config(Bitmap.Config.RGB_565);
            // The spinner is hidden only on success; on error it stays on the page.
            creator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                }
            });
            // A tap anywhere on the photo shows or hides both control bars.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleControlsVisibility();
                }
            });

            // The inflated layout is both added to the container and returned as the page key,
            // which is why isViewFromObject compares the view with the object directly.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No pager state is restored, and saveState returns null, so nothing is saved either.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    /**
     * Shares the images to external apps.
     */
    private class ShareImagesTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
        @Override
        protected ArrayList<Uri> doInBackground(Void... params) {
            ArrayList<Uri> uris = new ArrayList<>();
            // URIs for the image at currentPosition are collected into the list off the main
            // thread by collectShareUris.
            collectShareUris(images.get(currentPosition), uris);
            return uris;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> uris) {
            super.onPostExecute(uris);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared so that the pause caused by the chooser does not finish this activity.
            finishOnPause = false;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ImageViewerActivity.this, null, getString(R.string.loading));
        }
    }

    /**
     * Unlocks the current image. Shows a progress dialog, then finishes the activity when no image is left.
     */
    private class UnlockImageTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Carries the unlock result from doInBackground to onPostExecute, which shows the success
         * toast only when it is true.
         */
        private boolean unlocked;

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> map = LockerUtils.loadFileMap(ImageViewerActivity.this);
            // Defaults to true so a failed unlock keeps the viewer open and rebuilds the pager at
            // the same position.
            boolean hasMore = true;
            unlocked = unlockFile(images.get(currentPosition), map);
            if (unlocked) {
                LockerUtils.saveFileMap(ImageViewerActivity.this, map);
                // The map is saved and the entry dropped only after unlockFile succeeds.
                hasMore = removeCurrentImage();
            }
            return hasMore;
        }

        @Override
        protected void onPostExecute(Boolean hasMore) {
            super.onPostExecute(hasMore);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (unlocked) {
                Toast.makeText(ImageViewerActivity.this, getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            }
            if (hasMore) {
                setupPager();
            } else {
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Replaces the dialog text with the first published value while the dialog exists.
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ImageViewerActivity.this, null, getString(R.string.loading));
        }
    }

    /**
     * Deletes the selected image. Shows progress dialog. Finishes this activity when no image is left.
     */
    private class DeleteImageTask extends AsyncTask<Void, String, Boolean> {
        DeleteImageTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> map = LockerUtils.loadFileMap(ImageViewerActivity.this);
            // The current image's locked file is deleted together with its map entry, and the map
            // is saved before the entry leaves the list.
            deleteLockedFile(images.get(currentPosition), LockType.IMAGES, map);
            LockerUtils.saveFileMap(ImageViewerActivity.this, map);
            return removeCurrentImage();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean hasMore) {
            super.onPostExecute(hasMore);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The success toast is shown whatever deleteLockedFile did, before the pager is
            // rebuilt or the activity finishes.
            Toast.makeText(ImageViewerActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            if (hasMore) {
                setupPager();
            } else {
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other tasks, the dialog shows the deleting text instead of the loading
            // text.
            progressDialog = ProgressDialog.show(ImageViewerActivity.this, null, getString(R.string.deleting));
        }
    }

}
