// Stand-in shim for android.support.media.ExifInterface (old support library, not on Maven Central), forwarding to AndroidX.
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picasso 2.71828 was built against the pre-AndroidX support library and calls
 * android.support.media.ExifInterface (Gradle's Jetifier rewrites that; Maven has no Jetifier,
 * and com.android.support artifacts are not on Maven Central). This shim forwards to AndroidX.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    public ExifInterface(String filename) throws IOException { super(filename); }
    public ExifInterface(InputStream inputStream) throws IOException { super(inputStream); }
}
