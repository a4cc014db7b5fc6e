// Stand-in for linchaolong imagepicker: picks a photo from the gallery or the camera through Intents (not served by any registry).
package com.linchaolong.android.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host (an Activity or a Fragment) must forward onActivityResult and
 * onRequestPermissionsResult here. The picked photo is copied into the cache directory and handed
 * to Callback.onPickImage as a file Uri; with cropping on, the crop (see CropImage.crop, shaped by
 * Callback.cropConfig) follows through Callback.onCropImage.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    private static final int REQUEST_PICK = 7301;
    private static final int REQUEST_CAMERA = 7302;
    private static final int REQUEST_CAMERA_PERMISSION = 7303;

    private boolean cropImage;
    private Callback callback;
    private Uri cameraUri;

    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);

        public void onCropImage(Uri imageUri) {
        }

        public void cropConfig(CropImage.ActivityBuilder builder) {
        }
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startChooser(Activity activity, Callback callback) {
        chooser(activity, callback);
    }

    public void startChooser(Fragment fragment, Callback callback) {
        chooser(fragment, callback);
    }

    public void startCamera(Activity activity, Callback callback) {
        camera(activity, callback);
    }

    public void startCamera(Fragment fragment, Callback callback) {
        camera(fragment, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        result(activity, requestCode, resultCode, data);
    }

    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        result(fragment, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionResult(activity, requestCode, grantResults);
    }

    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        permissionResult(fragment, requestCode, grantResults);
    }

    private void chooser(Object host, Callback callback) {
        this.callback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        launch(host, Intent.createChooser(pick, "Select a photo"), REQUEST_PICK);
    }

    private void camera(Object host, Callback callback) {
        this.callback = callback;
        Context context = contextOf(host);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            } else {
                ((Activity) host).requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        // The camera writes the full photo to a new MediaStore entry; where none can be made it
        // returns a thumbnail in the result instead.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        launch(host, intent, REQUEST_CAMERA);
    }

    private void permissionResult(Object host, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            camera(host, callback);
        } else {
            Log.w(TAG, "Camera permission denied");
        }
    }

    private void result(Object host, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA) {
            return;
        }
        Context context = contextOf(host);
        Uri camera = cameraUri;
        cameraUri = null;
        if (resultCode != Activity.RESULT_OK || callback == null) {
            if (camera != null) {
                context.getContentResolver().delete(camera, null, null);
            }
            return;
        }
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        Bundle extras = data == null ? null : data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        Uri source = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : camera;
        try (OutputStream out = new FileOutputStream(file)) {
            if (source != null) {
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (thumbnail instanceof Bitmap) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                throw new IOException("The picker returned no image");
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Reading the picked image failed", e);
            return;
        }
        Uri picked = Uri.fromFile(file);
        callback.onPickImage(picked);
        if (cropImage) {
            CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder();
            callback.cropConfig(builder);
            Uri cropped;
            try {
                // Crops at once, with no crop screen, unlike the library, which opens one for the
                // user; so onCropImage comes straight after onPickImage.
                cropped = CropImage.crop(context, picked, builder);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cropping the picked image failed", e);
                return;
            }
            callback.onCropImage(cropped);
        }
    }

    private static void launch(Object host, Intent intent, int requestCode) {
        try {
            if (host instanceof Fragment) {
                ((Fragment) host).startActivityForResult(intent, requestCode);
            } else {
                ((Activity) host).startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app can provide a photo", e);
        }
    }

    private static Context contextOf(Object host) {
        return host instanceof Fragment ? ((Fragment) host).requireContext() : (Context) host;
    }
}
