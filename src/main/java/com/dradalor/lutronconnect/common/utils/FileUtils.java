/*
 * Copies streams and files into the app's internal files directory, creates and recursively
 * deletes files and directories there, and extracts a file name from a path. Both copy paths use a
 * 1024-byte buffer. Neither overwrites an existing file; they return it with its old contents.
 * copyFileToInternalDirectory logs an IOException and still returns the target File, while
 * copyToInternalDirectory lets the exception propagate to the caller.
 */
package com.dradalor.lutronconnect.common.utils;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private FileUtils() {
    }

    public static File copyFileToInternalDirectory(Context context, InputStream is, String fileName) {
        File file = getFilePathOnLocalPhoneDirectory(context, fileName);
        try {
            // createNewFile returns false when the file already exists, so the copy only runs when
            // this call created the file.
            if (file.createNewFile() && file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                closeStream(fos);
            }
        } catch (IOException e) {
            AppLog.e(e);
        }
        return file;
    }

    private static void closeStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                AppLog.e(e);
            }
        }
    }

    public static String getFileName(String path) {
        String fileName = path;
        // Keeps the text after the last separator. "a/b/c.png" becomes "/c.png", and the replace
        // then gives "c.png". A path without a separator is returned unchanged, and a trailing
        // separator gives an empty name.
        if (fileName.contains(File.separator)) {
            fileName = fileName.substring(fileName.lastIndexOf(File.separator)).replace(File.separator, "");
        }
        return fileName;
    }

    public static File getFilePathOnLocalPhoneDirectory(Context context, final String fileName) {
        File rootFolder = context.getFilesDir();
        return new File(rootFolder + File.separator, fileName);
    }

    public static File createDirectory(Context context, String path) {
        File dir = new File(context.getFilesDir().getPath() + File.separator + path);
        if (!dir.exists()) {
            // mkdir creates only the last level, so a nested path whose parent is missing is not
            // created. The File is returned whether or not creation succeeded.
            dir.mkdir();
        }
        return dir;
    }

    public static void deleteFile(File dir) {
        if (dir != null) {
            // Children are deleted depth-first before the directory itself, since File.delete
            // fails on a non-empty directory.
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file);
                    }
                } else {
                    AppLog.d("FileUtils - deleteFile - directory is empty: " + dir.getName());
                }
            }
            dir.delete();
        } else {
            AppLog.d("FileUtils - deleteFile - directory is null");
        }

    }

    public static File copyToInternalDirectory(Context context, File image) throws IOException {
        // A null image returns null instead of opening a stream.
        if (image != null) {
            FileInputStream is = new FileInputStream(image);
            return FileUtils.copyToInternalDirectory(context, is, image.getName());
        }  else {
            return null;
        }
    }

    private static File copyToInternalDirectory(Context context, InputStream is, String fileName) throws IOException {
        File rootFolder = context.getFilesDir();
        File file = new File(rootFolder + File.separator, fileName);
        if (!file.exists()) {
            if (file.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                closeStream(fos);
            }
        }
        return file;
    }

    public static File createNewFileInInternalStorage(Context context, String saveTo) throws IOException {
        File rootFolder = context.getFilesDir();
        File file = new File(rootFolder + "/", saveTo);
        // An existing file is removed so the caller gets a fresh empty file. If the delete fails,
        // createNewFile returns false and the method returns null.
        if (file.exists()) {
            file.delete();
        }
        if (file.createNewFile()) {
            return file;
        } else {
            return null;
        }
    }
}
