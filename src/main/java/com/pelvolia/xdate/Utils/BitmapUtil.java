/*
 * Scales, rotates and re-encodes image files in place. The upload path first decodes only the
 * file's bounds and derives a sample factor from them. It then decodes the image at reduced size,
 * and compressToFile writes the result back over the same file as JPEG at quality 100.
 * rotateBitmapFile applies the EXIF orientation to the pixels before rewriting the file in the
 * same way. compressBitmapFileToBitmap samples the image the same way but returns the bitmap
 * without writing anything.
 */
package com.pelvolia.xdate.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    public static final int MAX_BITMAP_HEIGHT = 1334;
    public static final int MAX_BITMAP_WIDTH = 750;
    private static final String TAG = "BitmapUtils";

    public static void compressBitmapFileForUpload(File file) {
        compressBitmapFileForUpload(file, MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT);
    }

    public static void compressBitmapFileForUpload(File file, int maxWidth, int maxHeight){
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.getPath(), o);
            int sourceWidth = o.outWidth;
            int sourceHeight = o.outHeight;
            Log.i(TAG, "source width: " + sourceWidth + " height: " + sourceHeight);


            int targetWidth = sourceWidth;
            int targetHeight = sourceHeight;

            // rate stays 0 when the image fits within both limits, which gives an inSampleSize of
            // 1 and a full-size decode.
            double rate = 0;
            if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
                double rateW = 1.0 * sourceWidth / maxWidth;
                double rateH = 1.0 * sourceHeight / maxHeight;
                // The larger ratio wins so that both sides fit. For example, a 3000x4000 image
                // against 750x1334 gives rateW 4.0 and rateH about 3.0, so rate is 4.0, the target
                // is 750x1000, and inSampleSize is 5.
                rate = rateW > rateH ? rateW : rateH;
                targetHeight = (int) (sourceHeight / rate);
                targetWidth = (int) (sourceWidth / rate);
            }

            o.inJustDecodeBounds = false;
            o.outHeight = targetHeight;
            o.outWidth = targetWidth;
            // BitmapFactory rounds inSampleSize down to a power of two, so 5 decodes at 1/4 scale.
            // The decoder writes the actual dimensions back into outWidth and outHeight.
            o.inSampleSize = (int) rate + 1;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), o);
            // If decoding returns null, the compress call throws, and the catch above only logs
            // the failure.
            compressToFile(bitmap, file);
        }
        catch (Exception ee) {
            Log.e(TAG, "Compress bitmap failed: " + ee.getMessage());
        }
    }


    /**
     * Unlike the upload path, this method always computes a rate, so a smaller image gets sampled
     * too. For example, 400x400 against 800x800 gives rate 0.5 and inSampleSize 1.
     */
    public static Bitmap compressBitmapFileToBitmap(File file, int width, int height){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), o);
        int sourceWidth = o.outWidth;
        int sourceHeight = o.outHeight;

        double rateW = 1.0 * sourceWidth / width;
        double rateH = 1.0 * sourceHeight / height;
        double rate = rateW > rateH ? rateW : rateH;

        o.inJustDecodeBounds = false;
        o.outHeight = width;
        o.outWidth = height;
        o.inSampleSize = (int)rate + 1;
        return BitmapFactory.decodeFile(file.getPath(), o);
    }

    public static void rotateBitmapFile(File file) {
        // angle stays 0 when the EXIF data is unreadable or the orientation is not one of the
        // three rotations, yet the file is still decoded and rewritten.
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file.getPath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // For 90 and 270 degrees, createBitmap with the rotation matrix swaps width and height;
        // filter true smooths the resampling.
        compressToFile(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file);
    }

    private static void compressToFile(Bitmap bitmap, File file) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        // The image is always encoded as JPEG, whatever format the file held before, and it
        // replaces the file's whole contents.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(b.toByteArray());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
