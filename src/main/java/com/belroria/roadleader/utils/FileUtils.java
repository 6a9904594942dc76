/*
 * Checks external storage, and lists and deletes files and folders with java.io.File. Deletion is
 * recursive. forceDelete removes a plain file or passes a folder to deleteDirectory.
 * deleteDirectory calls cleanDirectory, which force-deletes each entry, and then removes the
 * folder itself, so the first entry that can't go stops the walk with an IOException.
 * deleteQuietly runs the same walk but swallows errors, and the two filters list a folder's direct
 * files by name.
 */
package com.belroria.roadleader.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers over the external storage.
 */
public class FileUtils {

    public static String getSDcardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /** Makes the folder and its parents. */
    public static boolean makeDir(File dir) {
        // Existence is checked first because mkdirs returns false for a folder that is already
        // there; a plain file at the path also returns true.
        return dir.exists() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds; a missing file is an error. */
    public static void forceDelete(File file) throws IOException {
        // A missing path fails isDirectory and then throws below, while deleteDirectory returns
        // quietly for a missing folder.
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (!file.exists()) {
            throw new IOException("File does not exist: " + file);
        } else if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }

    /** Deletes a folder with all it holds. */
    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        cleanDirectory(dir);
        if (!dir.delete()) {
            throw new IOException("Unable to delete directory " + dir);
        }
    }

    /** Deletes what a folder holds, leaving the folder. */
    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir + " is not a directory");
        }
        // listFiles returns null on an I/O error or when the path can't be listed, and this turns
        // that into an IOException.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + dir);
        }
        // Entries are removed one at a time with no rollback, so a failure leaves the folder
        // partly emptied.
        for (File file : files) {
            forceDelete(file);
        }
    }

    /** Deletes a file or folder, never throwing; true when it is gone. */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                // Errors while emptying are ignored; if anything is left inside, the delete below
                // returns false, since a non-empty folder can't be deleted.
                cleanDirectory(file);
            }
        } catch (Exception ignored) {
        }
        return file.delete();
    }

    /** Paths of the files in the folder whose names contain the text; null when it can't be read. */
    public static List<String> getFilter(File dir, String contains) {
        // Only the folder's own entries are scanned, and subfolders are skipped. The order follows
        // listFiles, which gives no particular order.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (File file : files) {
            if (file.isFile() && file.getName().contains(contains)) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    /** Paths of the files in the folder whose names start with the prefix (a book's chapters). */
    public static List<String> getFilter_book(File dir, String prefix) {
        // This is the same walk as getFilter but matches the start of the name: prefix "ch" takes
        // "ch1.txt" but not "book_ch1.txt".
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix)) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }
}
