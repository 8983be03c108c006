/*
 * Claims only content-scheme requests and tries two ways to get a bitmap. On Android 10 and later
 * it first asks the ContentResolver for a thumbnail at the requested or default size, and any
 * exception there falls through. Otherwise it decodes the stream in two passes, opening the Uri
 * twice because the bounds pass uses up the first stream.
 */
package common.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Size;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a thumbnail of a content Uri (scheme "content"), e.g. a file shared in from another app:
 * the provider's own thumbnail where the system offers one, else the picture decoded from its
 * stream.
 */
public class ContentRequestHandler extends RequestHandler {

    /** Edge asked for when the request names no size. */
    private static final int DEFAULT_EDGE = 512;

    private final Context context;

    public ContentRequestHandler(Context context) {
        // The application context keeps the handler from holding a reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return request.uri != null && ContentResolver.SCHEME_CONTENT.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A target of 0 means no size for that edge, so the default edge is used; a 300x0
            // request, for example, asks for 300x512.
            int width = request.targetWidth > 0 ? request.targetWidth : DEFAULT_EDGE;
            int height = request.targetHeight > 0 ? request.targetHeight : DEFAULT_EDGE;
            try {
                Bitmap thumbnail = resolver.loadThumbnail(request.uri, new Size(width, height), null);
                if (thumbnail != null) {
                    return new Result(thumbnail, Picasso.LoadedFrom.DISK);
                }
            } catch (Exception e) {
                // No thumbnail from the provider: decode the stream below.
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(request.uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // If the bounds pass could not read the stream, outWidth stays -1 and sampleSize gives 1.
        options.inSampleSize = BitmapSampler.sampleSize(options.outWidth, options.outHeight, request);
        options.inJustDecodeBounds = false;
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(request.uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            // A null bitmap means the stream was not a decodable picture. Throwing makes Picasso
            // report the load as failed.
            throw new IOException("Cannot decode " + request.uri);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
