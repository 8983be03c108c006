/*
 * Shows the images from SharedState.fileList one after another in a full-screen, always-on view,
 * starting at the intent's "position". advanceSlide loads the current image with Picasso into the
 * view and, while running and not paused, posts itself again after the interval from the
 * "slideshow" preference. After the last image it shows a toast and finishes. onStart starts the
 * chain and onPause removes any pending post, while a held touch pauses it. finishOnPause is
 * handled as in the other activities: an unexpected pause finishes the activity with result 1234.
 */
package kk.imagelocker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.RequestCreator;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.util.AdManager;
import common.model.FileItem;
import common.data.SharedState;

import java.io.File;
import java.util.ArrayList;

import kk.gallerylock.MyApplication;

public class ImageSlideshowActivity extends BaseActivity {

    private ImageView imageView;
    private int currentPosition;
    private int intervalSeconds;
    private int imageCount;
    /**
     * Posts slideRunnable; any pending post is removed on touch-down and in onPause.
     */
    private Handler handler = new Handler();
    private ArrayList<FileItem> images = new ArrayList<FileItem>();
    private boolean interstitialShown = false;
    private boolean running = true;
    private boolean paused = false;

    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            advanceSlide();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.image_slideshow_activity);
        imageView = findViewById(R.id.imageview1);
        // The caller must fill SharedState.fileList before starting this activity; the static
        // field is cleared as soon as it is taken.
        images = SharedState.fileList;
        SharedState.fileList = null;
        currentPosition = getIntent().getIntExtra("position", 0);
        imageCount = images.size();
        // The "slideshow" preference is a string of whole seconds, "2" by default; a value that is
        // not a number makes Integer.parseInt throw here.
        intervalSeconds = Integer.parseInt(prefs.getString("slideshow", "2"));
        interstitialShown = AdManager.showInterstitial(this);

        // Holding a finger on the image pauses the auto-advance; releasing it resumes.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        paused = true;
                        handler.removeCallbacks(slideRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        paused = false;
                        // Releasing waits a full interval before the next slide appears.
                        handler.postDelayed(slideRunnable, intervalSeconds*1000);
                        break;
                }
                return true;
            }
        });
    }

    private void advanceSlide(){
        // With 3 images and a start position of 0, the calls show images 0, 1 and 2, and the
        // fourth call ends the slideshow.
        if(currentPosition < imageCount){
            RequestCreator requestCreator = MyApplication.picasso.load(new File(getFilePath(images.get(currentPosition))));
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.into(imageView);
            // The position advances once each time a slide is loaded, so after a stop and start
            // the show continues with the next image.
            currentPosition++;
            if(running && !paused){
                // No new post is made while stopped or held; onStart or the touch release restarts
                // the chain.
                handler.postDelayed(slideRunnable, intervalSeconds * 1000);
            }
        }else{
            Toast.makeText(this,R.string.slideshow_finished,Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        // Removes the pending slide so none advances while the activity is not in the foreground.
        handler.removeCallbacks(slideRunnable);
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an interstitial was shown in onCreate, the next pause does not finish the activity; only once.
        finishOnPause = !interstitialShown;
        interstitialShown = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        finishOnPause = true;
        // onPause cleared it; slides are scheduled again from here on.
        running = true;
        // Shows the image at the current position at once and, since running is true again,
        // resumes the timed chain.
        advanceSlide();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
