/*
 * Lists the storage roots to browse. Phone memory always comes first. Removable volumes are found
 * through the app's per-volume external files dirs, each cut at "/Android/". getSdCardPath relies
 * on that order and takes the second entry.
 */
package common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage roots the app browses: phone memory, then any mounted removable volume.
 */
public class StoragePaths {

    /**
     * Phone memory first, then each other mounted volume that holds app files, as the root above
     * its "/Android/" folder (e.g. "/storage/1234-5678").
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        String phone = getPhoneMemoryPath();
        paths.add(phone);
        for (File dir : context.getExternalFilesDirs(null)) {
            // An entry is null for a volume that is not available; volumes that are present but
            // not mounted are skipped as well.
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/");
            // indexOf gives -1 when the path has no "/Android/" and 0 when it starts with it,
            // which would leave an empty root.
            if (cut <= 0) {
                continue;
            }
            String root = path.substring(0, cut);
            // A files dir on the phone volume cuts back to the phone root, or a path under it, and
            // is skipped, as is a root already listed.
            if (!root.equals(phone) && !root.startsWith(phone + "/") && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    public static String getPhoneMemoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The first removable root, or "" when no card is mounted. */
    public static String getSdCardPath(Context context) {
        ArrayList<String> paths = getStoragePaths(context);
        return paths.size() > 1 ? paths.get(1) : "";
    }
}
