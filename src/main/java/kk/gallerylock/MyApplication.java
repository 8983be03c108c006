/*
 * Sets up global state at start-up that the rest of the app reads statically: the navigation mode,
 * hidden folders for locked and temporary files under phone storage, ad setup, a shared Picasso
 * instance with extra request handlers, and a logger. Both of the logger's adapters reject every
 * message.
 */
package kk.gallerylock;

import android.content.Context;
import android.os.StrictMode;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.squareup.picasso.Picasso;

import common.image.ContentRequestHandler;
import common.image.FileRequestHandler;
import common.image.MediaRequestHandler;
import common.image.StreamRequestHandler;
import common.data.SharedState;
import common.util.AdManager;
import common.util.AppNavigation;
import common.util.StoragePaths;

public class MyApplication extends android.app.Application {

    private static MyApplication instance;
    public static Picasso picasso;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppNavigation.setMode(0);
        // getAppContext reads this field, so it only works once Application.onCreate has run.
        instance = this;
        SharedState.lockedDir = StoragePaths.getPhoneMemoryPath() + "/.fileLockEncryptedFiles";
        SharedState.tempDir = StoragePaths.getPhoneMemoryPath() + "/.fileLockTemp";
        AdManager.initialize();

        //setup picasso
        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
        // The handlers are registered on one Picasso instance kept in the public static picasso
        // field, so it can be reached without a context.
        builder.addRequestHandler(new FileRequestHandler());
        builder.addRequestHandler(new StreamRequestHandler());
        builder.addRequestHandler(new ContentRequestHandler(this));
        builder.addRequestHandler(new MediaRequestHandler(this));
        picasso = builder.build();

        //setup logger, with logging turned off
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .tag("GalleryLocker")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false for every priority and tag drops all messages before they reach
                // logcat.
                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });


        // An empty VmPolicy replaces any VM policy set earlier, so no VM-level StrictMode checks
        // are detected or reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
