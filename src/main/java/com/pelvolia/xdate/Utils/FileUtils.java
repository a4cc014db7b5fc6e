package com.pelvolia.xdate.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * App files. getFile: the app's external files folder (shared with camera, installer and chat
 * uploads; the internal folder when no external storage is mounted). getLocalFile: the app's
 * private internal folder.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static File getFile(String name, Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available; the internal
        // folder is used then.
        if (dir == null) dir = context.getFilesDir();
        // Created on first use, so callers can write into it straight away.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, name);
    }

    public static File getLocalFile(String name, Context context) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * A file:// Uri of getFile(name); deleteOld removes a file left from an earlier use.
     */
    public static Uri getFileUri(String name, Context context, boolean deleteOld) {
        return getFileUri(name, context, deleteOld, false);
    }

    /**
     * As above; create makes the empty file, for apps that write into an existing file.
     */
    public static Uri getFileUri(String name, Context context, boolean deleteOld, boolean create) {
        File file = getFile(name, context);
        if (deleteOld && file.exists()) file.delete();
        if (create) {
            try {
                // createNewFile does nothing if the file already exists. A failure is only logged,
                // and the Uri is still returned.
                file.createNewFile();
            } catch (IOException e) {
                Log.w(TAG, "Create file " + file + " failed", e);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Turns a local path into a Uri string the image loader reads; Uri strings pass unchanged.
     */
    public static String getFilePath(String path) {
        if (path == null || path.contains("://")) return path;
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The file system path behind a file:// or content:// Uri, or null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                // A provider other than the media store may return no row or no DATA column; path
                // then stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) path = cursor.getString(index);
                }
            } catch (Exception e) {
                Log.w(TAG, "Query path of " + uri + " failed", e);
            } finally {
                // Closed in finally, so the cursor is released on every path, exceptions included.
                if (cursor != null) cursor.close();
            }
        }
        return path;
    }
}
