/*
 * Mutable holder for one listed file, filled by the code that reads the device or the locked-file
 * tables, then read by screens and adapters. Besides the stored fields it carries three display
 * caches that start at an unset value and are filled by whichever code first works them out, so
 * later binds can skip that work.
 */
package common.model;

/**
 * One item in a list: a file on the device or a locked file.
 * For a device file filePath is the full path; for a locked file it is the subfolder under
 * SharedState.lockedDir that holds the file, which is stored there under its fileId.
 */
public class FileItem {

    /**
     * For a locked file this is the name of its file on disk and the key of its lockedfiles row
     * and file-map entry. lockFile makes it from the current time.
     */
    private String fileId;
    /**
     * The real name, used for display, for unlocking and for share copies; the locked copy on disk
     * is named by fileId instead.
     */
    private String fileName;
    private String filePath;
    /**
     * Album name of a locked file; unlockFile also uses it as the folder the file returns to.
     */
    private String folderName;
    /**
     * Size in bytes.
     */
    private long size;
    private LockType type;
    private boolean selected;
    private boolean file;
    /** Cached size text; "" until it has been worked out. */
    private String sizeText = "";
    /** Cached LockType ordinal (MimeTypes.getFileType); -1 until it has been worked out. */
    private int fileType = -1;
    /** Cached icon drawable (MimeTypes.getIconRes); -1 until it has been worked out. */
    private int iconRes = -1;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public LockType getType() {
        return type;
    }

    public void setType(LockType type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
