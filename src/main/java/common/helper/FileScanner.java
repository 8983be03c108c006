/*
 * Does a depth-first walk of every storage root with an explicit stack instead of recursion. Each
 * file is classified with MimeTypes.getFileType and compared with the requested LockType ordinal.
 * The method appends to the caller's lists rather than clearing them, so repeated calls add up,
 * and folders already in folderPaths are not added again.
 */
package common.helper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import common.model.LockType;
import common.util.StoragePaths;
import kk.gallerylock.MyApplication;

/**
 * Finds the device files of one kind.
 */
public class FileScanner {

    /**
     * Walks every storage root, skipping folders whose name starts with a dot, and adds each file
     * of this type to filePaths and its parent folder (File.getParent, once each) to folderPaths.
     * Folders are visited in name order, so the lists come out the same on every run.
     */
    public static void scanFiles(LockType type, ArrayList<String> filePaths,
                                 ArrayList<String> folderPaths) {
        // Seeded from folderPaths, so parents already listed before the call count as seen.
        HashSet<String> seenFolders = new HashSet<>(folderPaths);
        for (String root : StoragePaths.getStoragePaths(MyApplication.getAppContext())) {
            ArrayDeque<File> pending = new ArrayDeque<>();
            pending.push(new File(root));
            while (!pending.isEmpty()) {
                File[] children = pending.pop().listFiles();
                // listFiles returns null for unreadable folders and on I/O errors, and those
                // folders are skipped.
                if (children == null) {
                    continue;
                }
                // Arrays.sort on File compares path names, which orders the entries by name within
                // each folder.
                Arrays.sort(children);
                // Pushed in reverse so the stack hands the folders back in name order.
                for (int i = children.length - 1; i >= 0; i--) {
                    File child = children[i];
                    if (child.isDirectory() && !child.getName().startsWith(".")) {
                        pending.push(child);
                    }
                }
                for (File child : children) {
                    if (child.isFile() && MimeTypes.getFileType(child.getName()) == type.ordinal()) {
                        filePaths.add(child.getPath());
                        if (seenFolders.add(child.getParent())) {
                            folderPaths.add(child.getParent());
                        }
                    }
                }
            }
        }
    }
}
