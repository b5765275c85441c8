package com.common.android.library_common.devDownload;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Starts downloads on DLManager and names the folder they go to.
 */
public class DownloadHelper {

    /**
     * Downloads {@code url} into {@code dirPath}; the file keeps the URL's name and gets the
     * {@code fileType} extension when it lacks it.
     */
    public static void download(Context context, String url, String fileType, String dirPath, String extra) {
        DLManager.getInstance(context).start(url, new DLFileInfo(dirPath, fileName(url, fileType), fileType, extra));
    }

    /**
     * The {@code subDir} folder in the app's external Downloads folder (in its internal files
     * folder when there is no external storage).
     */
    public static String getDownloadDir(Context context, String subDir) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        File dir = new File(base, subDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String fileName(String url, String fileType) {
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = String.valueOf(url.hashCode() & 0x7fffffff);
        }
        String extension = "." + fileType;
        return name.toLowerCase().endsWith(extension.toLowerCase()) ? name : name + extension;
    }
}
