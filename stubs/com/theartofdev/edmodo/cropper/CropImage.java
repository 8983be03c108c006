// Stand-in for com.theartofdev.edmodo.cropper (Android Image Cropper library), which Maven Central
// does not serve. Written from this app's caller (ImageViewerActivity); only what it uses.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen. The caller gets RESULT_OK under request code 203 once the cropped JPEG
 * is written to the output Uri (also the result Intent's data); RESULT_CANCELED otherwise.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    /**
     * A crop of the image at source.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private Uri outputUri;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Where the cropped image is written (a file: or content: Uri).
         */
        public ActivityBuilder setOutputUri(Uri uri) {
            outputUri = uri;
            return this;
        }

        /**
         * Opens CropImageActivity for a result with request code 203.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            // A null output Uri is passed on and makes the crop screen cancel; the library writes
            // to a temporary cache file instead.
            intent.putExtra(CropImageActivity.EXTRA_OUTPUT_URI,
                    outputUri == null ? null : outputUri.toString());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
