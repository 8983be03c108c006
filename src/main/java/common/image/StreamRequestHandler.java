/*
 * Serves Picasso requests with the "video" scheme by grabbing one frame of a local video file
 * through MediaMetadataRetriever. Retriever failures and a missing frame both become IOException,
 * so the request falls back to its error drawable.
 */
package common.image;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads a frame of a video file whatever its name.
 * Uri: scheme "video", path = the file path, e.g.
 * {@code new Uri.Builder().scheme(StreamRequestHandler.SCHEME).path(path).build()}.
 */
public class StreamRequestHandler extends RequestHandler {

    public static final String SCHEME = "video";

    @Override
    public boolean canHandleRequest(Request request) {
        return request.uri != null && SCHEME.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            // The path goes straight to the retriever, so unlike MediaRequestHandler no Context is
            // needed.
            retriever.setDataSource(path);
            // No time is given, so the retriever chooses the frame.
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            throw new IOException("Cannot read video " + path, e);
        } finally {
            retriever.release();
        }
        // A null frame is treated like a read failure, so the request still ends in an
        // IOException.
        if (frame == null) {
            throw new IOException("No frame in video " + path);
        }
        return new Result(frame, Picasso.LoadedFrom.DISK);
    }
}
