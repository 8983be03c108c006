/*
 * Plain holder pairing a name with the FileItems grouped under it. The list is held by reference,
 * so changes made through getFiles show up in the folder.
 */
package common.model;

import java.util.ArrayList;

/**
 * A named group of files: a device folder or a locked album.
 */
public class Folder {

    private String name;
    private ArrayList<FileItem> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FileItem> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<FileItem> files) {
        this.files = files;
    }
}
