/*
 * Persists a map from file id to a tab-joined record in one private file, using Java serialization
 * and replacing the whole file on each save. Load and save are synchronized on the class, so one
 * load or one save never interleaves with another. addFileEntry only edits the map in memory, and
 * nothing is stored until saveFileMap runs.
 */
package common.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A file-backed index of the locked files, kept beside the database in the app's private files:
 * fileId -> "fileName\ttype\tfolderName". Callers load the map, change it and save it back once.
 */
public class LockerUtils {

    private static final String INDEX_FILE = "locked_files_index";

    /** The saved map, or an empty one when none is saved or it cannot be read. */
    @SuppressWarnings("unchecked")
    public static synchronized HashMap<String, String> loadFileMap(Context context) {
        File file = new File(context.getFilesDir(), INDEX_FILE);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object o = in.readObject();
                // A file that holds anything other than a HashMap, or that fails to deserialize,
                // also yields an empty map.
                if (o instanceof HashMap) {
                    return (HashMap<String, String>) o;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }

    /** Adds or replaces the entry of one locked file; saveFileMap writes it out. */
    public static void addFileEntry(HashMap<String, String> map, Context context, String fileId,
                                    String fileName, int type, String folderName) {
        // For example, name "a.jpg", type 0 and folder "Trip" are stored as "a.jpg\t0\tTrip" under
        // the given id.
        map.put(fileId, fileName + "\t" + type + "\t" + folderName);
    }

    /** Replaces the saved map with this one. */
    public static synchronized void saveFileMap(Context context, HashMap<String, String> map) {
        File file = new File(context.getFilesDir(), INDEX_FILE);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
