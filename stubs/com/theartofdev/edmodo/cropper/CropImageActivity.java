// Stand-in for com.theartofdev.edmodo.cropper (Android Image Cropper library), which Maven Central
// does not serve. The crop screen that CropImage.ActivityBuilder.start opens.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.midatec.filelocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image of the Intent's data Uri in a CropImageView (layout crop_image_activity); the
 * crop_done button writes the chosen part as a JPEG to the output Uri and finishes with RESULT_OK
 * and that Uri as the result's data. An image that cannot be read or written finishes with
 * RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    static final String EXTRA_OUTPUT_URI = "crop_output_uri";
    /** Larger images are loaded scaled down, to at most this many pixels a side. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = findViewById(R.id.cropImageView);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT_URI);
        outputUri = output == null ? null : Uri.parse(output);
        Bitmap bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null || outputUri == null) {
            Toast.makeText(this, "Cannot open the image", Toast.LENGTH_SHORT).show();
            // On failure this stub answers RESULT_CANCELED without an error; the library answers
            // result code 204 with the exception in the result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        try (OutputStream out = openOutput(outputUri)) {
            if (cropped == null || out == null
                    || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + outputUri);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Cannot save the image", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.setData(outputUri);
        setResult(RESULT_OK, result);
        finish();
    }

    private InputStream openInput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(uri);
    }

    /**
     * Decodes the image (scaled down past MAX_SIDE) and turns it upright as its EXIF orientation
     * says; null when it cannot be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openInput(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = openInput(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = 0;
            try (InputStream in = openInput(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (IOException e) {
                // No readable EXIF data: the image is taken as it is stored.
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
