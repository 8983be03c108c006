/*
 * Serves Picasso requests whose Uri has the "audio" scheme by pulling the picture embedded in a
 * music file. canHandleRequest claims the request. load then reads the file with
 * MediaMetadataRetriever, decodes the bytes with BitmapSampler against the request, and turns
 * every failure into the IOException that load declares.
 */
package common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Loads the cover picture embedded in a music file whatever its name; a file without one fails,
 * so the request shows its error or placeholder drawable.
 * Uri: scheme "audio", path = the file path, e.g.
 * {@code new Uri.Builder().scheme(MediaRequestHandler.SCHEME).path(path).build()}.
 */
public class MediaRequestHandler extends RequestHandler {

    public static final String SCHEME = "audio";

    private final Context context;

    public MediaRequestHandler(Context context) {
        // Only the application context is kept, so holding the handler never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return request.uri != null && SCHEME.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] picture;
        try {
            // setDataSource and getEmbeddedPicture report unreadable files as runtime exceptions.
            // They are wrapped here so that Picasso sees the IOException it expects.
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            throw new IOException("Cannot read music file " + path, e);
        } finally {
            // Released in finally, so the native retriever is freed whether reading worked or
            // threw.
            retriever.release();
        }
        // A null picture means the file has no cover. The null check below also covers bytes that
        // decodeBytes could not turn into a bitmap.
        Bitmap bitmap = picture == null ? null : BitmapSampler.decodeBytes(picture, request);
        if (bitmap == null) {
            throw new IOException("No cover picture in " + path);
        }
        // DISK tells Picasso the bitmap came from local storage.
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
