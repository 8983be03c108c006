/*
 * Claims requests whose Uri uses the custom image scheme and decodes the file at the Uri's path
 * with BitmapSampler. Pictures are therefore found by their content rather than by their
 * extension.
 */
package common.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads a picture file whatever its name (locked files have no extension).
 * Uri: scheme "image", path = the file path, e.g.
 * {@code new Uri.Builder().scheme(FileRequestHandler.SCHEME).path(path).build()}.
 */
public class FileRequestHandler extends RequestHandler {

    public static final String SCHEME = "image";

    @Override
    public boolean canHandleRequest(Request request) {
        return request.uri != null && SCHEME.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        Bitmap bitmap = BitmapSampler.decodeFile(path, request);
        if (bitmap == null) {
            // A null from the decoder means a missing or non-picture file, and the exception marks
            // the request as failed.
            throw new IOException("Cannot decode picture " + path);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
