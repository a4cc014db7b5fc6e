package com.pelvolia.xdate.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked or cropped image Uris into file paths, and renames files by base name.
 */
public class GalleryUtil {

    /**
     * file:// Uris give their path; content:// Uris give the media store path when there is
     * one, otherwise the content is copied into the cache directory and that copy's path is
     * returned. Returns null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryDataColumn(context, uri);
            if (path != null && new File(path).exists()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    /**
     * Renames the file to newBaseName, keeping its folder and extension, and returns the new
     * path; e.g. "/x/abc.jpg" with "123" gives "/x/123.jpg". The old path is returned when the
     * rename fails.
     */
    public static String FixFileName(String path, String newBaseName) {
        if (CommonUtil.empty(path)) {
            return path;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf(".");
        String extension = dot >= 0 ? name.substring(dot) : "";
        File renamed = new File(file.getParentFile(), newBaseName + extension);
        if (file.renameTo(renamed)) {
            return renamed.getPath();
        }
        return path;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w("GalleryUtil", "No data column for " + uri);
        }
        return null;
    }

    /**
     * Copies the content into the cache directory under the Uri's last segment and returns the
     * copy's path, or null when it cannot be read.
     */
    public static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (CommonUtil.empty(name) || name.contains("/")) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (!name.contains(".")) {
            name += ".jpg";
        }
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.w("GalleryUtil", "Cannot copy " + uri, e);
            return null;
        }
        return target.getPath();
    }
}
