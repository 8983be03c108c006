/*
 * Static file helpers. The lock pattern is kept as UTF-8 text in a file named pattern in the app's
 * private files directory; savePattern writes it whole and loadPattern reads it back whole. copyTo
 * streams one file into another, and delete removes a path. None of these throws IOException:
 * failures print the stack trace and come back as "" or false.
 */
package common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File chores: the saved lock pattern (a private file), copying and deleting.
 */
public class FileDeleter {

    private static final String PATTERN_FILE = "pattern";

    /** The saved pattern string, or "" when none is saved. */
    public static String loadPattern(Context context) {
        File file = new File(context.getFilesDir(), PATTERN_FILE);
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file length; the loop stops early at end of stream, and only the
            // bytes actually read become the string.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // A read error also yields "", so callers cannot tell it apart from no saved pattern.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Replaces the saved pattern. */
    public static void savePattern(String pattern, Context context) {
        File file = new File(context.getFilesDir(), PATTERN_FILE);
        // FileOutputStream truncates the earlier pattern first; a null pattern throws
        // NullPointerException, which is not caught.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(pattern.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the file src to dst, replacing dst; false when it fails. */
    public static boolean copyTo(String src, String dst) {
        // src opens first, so a missing source fails before dst is created or truncated; a failure
        // midway leaves dst holding the bytes written so far.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the file; false when it is not there or cannot be removed. */
    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
