package com.common.android.library_common.devDownload;

/**
 * Where a download goes: its folder, file name and type, and the caller's extra string (a tag
 * that tells the caller's own downloads apart from the others).
 */
public class DLFileInfo {

    private final String dirPath;
    private final String fileName;
    private final String fileType;
    private final String extra;

    public DLFileInfo(String dirPath, String fileName, String fileType, String extra) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.fileType = fileType;
        this.extra = extra;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getExtra() {
        return extra;
    }
}
