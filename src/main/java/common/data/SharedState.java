/*
 * Holds process-wide static fields that screens read and write directly instead of passing data in
 * intents. A reader sees whatever the last writer stored, or null before anything was stored. The
 * class also offers quote escaping for SQL literals and a lookup of the device account names that
 * look like email addresses.
 */
package common.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;

import common.model.FileItem;

/**
 * State shared between screens, plus two small helpers.
 */
public class SharedState {

    /** Files of the device folder handed from FolderActivity to ChildListActivity. */
    public static ArrayList<FileItem> folderFiles;

    /** The list handed to the image viewer, the slideshow and the video player. */
    public static ArrayList<FileItem> fileList;

    /**
     * Root of the locked files and the folder for copies opened in other apps. Both are set by
     * MyApplication.onCreate, not here, because the storage directory may differ per run.
     */
    public static String lockedDir;
    public static String tempDir;

    /** Doubles single quotes so the value can sit inside a quoted SQL string. */
    public static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien. A null value throws NullPointerException.
        return value.replace("'", "''");
    }

    /**
     * Names of the device accounts that are email addresses, each once, in account order. Empty
     * when accounts cannot be read (no GET_ACCOUNTS grant on older systems).
     */
    public static ArrayList<String> getAccountEmails(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()
                        && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return emails;
    }
}
