/*
 * Derives a lower-case extension from a file name or a full path.
 */
package common;

import java.util.Locale;

/**
 * File name helpers.
 */
public class FileNameUtils {

    /**
     * The extension of a file name or path, lower case and without the dot, e.g. "jpg" for
     * "/a.b/Photo.JPG"; "" when the last path segment has no dot.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A trailing dot, as in "a.", also yields "" because the text after it is empty.
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
