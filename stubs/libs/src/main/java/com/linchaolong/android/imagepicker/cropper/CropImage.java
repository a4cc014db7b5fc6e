// Stand-in for linchaolong imagepicker CropImage: crop options and an automatic centre crop (not served by any registry).
// Only the size and aspect ratio shape the crop: there is no interactive crop screen, and the callers ask for a rectangle.
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CropImage {

    private CropImage() {
    }

    /**
     * Crops the largest centred area with the builder's aspect ratio, scales it down to fit the
     * requested size, and writes it to a new file in the cache directory.
     */
    public static Uri crop(Context context, Uri source, ActivityBuilder options) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, source, bounds);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        int limit = Math.max(options.requestedWidth, options.requestedHeight);
        while (limit > 0 && Math.min(bounds.outWidth, bounds.outHeight) / (decodeOptions.inSampleSize * 2) >= limit) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, source, decodeOptions);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                cropWidth = height * options.aspectRatioX / options.aspectRatioY;
            } else {
                cropHeight = width * options.aspectRatioY / options.aspectRatioX;
            }
        }
        Bitmap result = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (options.requestedWidth > 0 && options.requestedHeight > 0) {
            float scale = Math.min(options.requestedWidth / (float) result.getWidth(),
                    options.requestedHeight / (float) result.getHeight());
            if (scale < 1f) {
                result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)),
                        Math.max(1, Math.round(result.getHeight() * scale)), true);
            }
        }
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(Context context, Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The crop options, filled in by ImagePicker.Callback.cropConfig. */
    public static final class ActivityBuilder {
        private int requestedWidth;
        private int requestedHeight;
        private int aspectRatioX;
        private int aspectRatioY;

        /**
         * The argument is ignored in this stub, unlike the library, where it turns multi-touch
         * resizing of the crop window on or off.
         */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        /**
         * The argument is ignored in this stub, unlike the library, where it sets when the crop
         * window draws its guidelines.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * The argument is ignored in this stub, which always cuts a rectangle, unlike the library,
         * where it picks the crop window's shape, such as an oval.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }
    }
}
