/*
 * Creates and opens the SQLite file through an anonymous SQLiteOpenHelper and wraps the writes
 * callers need: insert, whole-table clear, and updates or deletes that match on fileid or on
 * folder name plus type. Each method takes the table name from the caller and asks the helper for
 * a writable database, which the helper opens once and then reuses. Folder-level operations
 * compare the type column with the enum ordinal, so rows must be inserted with that same ordinal
 * as their type.
 */
package common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.model.LockType;

/**
 * The app's database: the saved PIN (logininfo), the locked files (lockedfiles) and the recycle
 * bin (trashtable). lockedfiles and trashtable share the column order
 * fileid, filepath, foldername, filename, filesize, type; callers read cursors by these indexes.
 * Values always go in as parameters; table names are the fixed names above.
 */
public class LockerDatabase {

    private static final String DB_NAME = "filelocker.db";
    private static final int DB_VERSION = 1;

    /** Callers open the database through this helper for their own queries. */
    public final SQLiteOpenHelper openHelper;

    public LockerDatabase(Context context) {
        // The application context keeps the helper from holding an activity. Tables are created on
        // the first getWritableDatabase call, not in this constructor.
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table logininfo (password text, datetxt text)");
                db.execSQL(fileTable("lockedfiles"));
                db.execSQL(fileTable("trashtable"));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String fileTable(String name) {
        return "create table " + name + " (fileid text, filepath text, foldername text,"
                + " filename text, filesize integer, type integer)";
    }

    public void insert(ContentValues values, String table) {
        openHelper.getWritableDatabase().insert(table, null, values);
    }

    public void deleteAll(String table) {
        openHelper.getWritableDatabase().delete(table, null, null);
    }

    /** Puts the row of fileId into the album folderName. */
    public void moveFile(String folderName, String fileId, String table) {
        ContentValues values = new ContentValues();
        values.put("foldername", folderName);
        // fileid is matched as plain text with no unique key in the table, so every row sharing
        // that id is moved.
        openHelper.getWritableDatabase().update(table, values, "fileid=?", new String[]{fileId});
    }

    /** Renames the album oldName of this type to newName. */
    public void updateFolderName(String newName, String oldName, String table, LockType type) {
        ContentValues values = new ContentValues();
        values.put("foldername", newName);
        // Only rows of this type are renamed, so albums with the same name in other kinds stay as
        // they are; for IMAGES, for example, the match is type equal to LockType.IMAGES.ordinal().
        openHelper.getWritableDatabase().update(table, values, "foldername=? and type=?",
                new String[]{oldName, String.valueOf(type.ordinal())});
    }

    /** Removes every row of the album folderName of this type. */
    public void deleteFolder(String table, String folderName, LockType type) {
        openHelper.getWritableDatabase().delete(table, "foldername=? and type=?",
                new String[]{folderName, String.valueOf(type.ordinal())});
    }

    public void deleteById(String table, String fileId) {
        openHelper.getWritableDatabase().delete(table, "fileid=?", new String[]{fileId});
    }
}
