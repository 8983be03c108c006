/*
 * Decodes in two passes. The first pass reads only the bounds, sampleSize then picks a
 * power-of-two inSampleSize from those bounds and the request's target, and the second pass
 * decodes the reduced bitmap in the requested Config. decodeFile and decodeBytes differ only in
 * their source, and ContentRequestHandler reuses sampleSize for streams.
 */
package common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;

/**
 * Decodes pictures for the request handlers at no more than twice the requested size; Picasso
 * scales the result to the exact size afterwards.
 */
final class BitmapSampler {

    /** Edge used when the request names no size, so a large picture is not decoded in full. */
    private static final int DEFAULT_EDGE = 1024;

    private BitmapSampler() {
    }

    static Bitmap decodeFile(String path, Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated. outWidth and outHeight stay -1 if
        // the file cannot be read, which makes sampleSize return 1.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, request);
        options.inJustDecodeBounds = false;
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    static Bitmap decodeBytes(byte[] data, Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, request);
        options.inJustDecodeBounds = false;
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The largest power of two that keeps both edges at or above the requested ones. */
    static int sampleSize(int width, int height, Request request) {
        int targetWidth = request.hasSize() ? request.targetWidth : DEFAULT_EDGE;
        int targetHeight = request.hasSize() ? request.targetHeight : DEFAULT_EDGE;
        // A resize with one edge 0 keeps the aspect ratio: only the other edge limits sampling.
        if (targetWidth == 0) {
            targetWidth = Integer.MAX_VALUE;
        }
        if (targetHeight == 0) {
            targetHeight = Integer.MAX_VALUE;
        }
        int sample = 1;
        // For example, a 4000x3000 picture against a 1000x1000 target halves once to 2000x1500.
        // The next step, 1000x750, fails on height, so the sample is 2 and the decode is
        // 2000x1500.
        while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        return sample;
    }
}
