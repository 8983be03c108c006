/*
 * Classifies a name by its lower-case extension into the ordinal of one LockType, then derives the
 * icon and the viewer launch from that class. Lookup is by list membership, so the first matching
 * list wins. An extension that is in no list, or no extension at all, falls to OTHER_FIELS.
 */
package common.helper;

import androidx.appcompat.app.AppCompatActivity;

import com.midatec.filelocker.R;

import java.util.Arrays;
import java.util.List;

import app.util.AppUtilsKt;
import common.FileNameUtils;
import common.model.LockType;

/**
 * File kinds by extension.
 */
public class MimeTypes {

    private static final List<String> IMAGES =
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS =
            Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm", "m4v");
    private static final List<String> MUSICS =
            Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "flac", "amr");

    /** The LockType ordinal of a file name or path; OTHER_FIELS for any other extension. */
    public static int getFileType(String name) {
        String extension = FileNameUtils.getExtension(name);
        if (IMAGES.contains(extension)) {
            return LockType.IMAGES.ordinal();
        } else if (VIDEOS.contains(extension)) {
            return LockType.VIDEOS.ordinal();
        } else if (MUSICS.contains(extension)) {
            return LockType.MUSICS.ordinal();
        }
        return LockType.OTHER_FIELS.ordinal();
    }

    /** The drawable shown for a file of this name. */
    public static int getIconRes(String name) {
        // values()[ordinal] turns the int back into the enum; this works because getFileType
        // returns only ordinals of existing constants.
        switch (LockType.values()[getFileType(name)]) {
            case IMAGES:
                return R.drawable.ic_image;
            case VIDEOS:
                return R.drawable.ic_video;
            case MUSICS:
                return R.drawable.ic_music;
            default:
                return R.drawable.ic_file;
        }
    }

    /** Opens the file in another app chosen by its type; a toast says so when none can. */
    public static void open(AppCompatActivity activity, String path) {
        AppUtilsKt.openFile(activity, path, false, null);
    }
}
