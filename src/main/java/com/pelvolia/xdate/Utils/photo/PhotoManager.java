/*
 * Starts the camera, the gallery picker and the uCrop cropper from a BaseActivity and routes each
 * result back through callbacks registered on that activity. Each entry point first registers the
 * caller's OnActivityResultCallback under its request code. It then either launches the intent at
 * once, or leaves a permission callback that launches it when the activity reports permission
 * request 902 (camera) or 903 (gallery). By default, camera captures go to a URI from FileUtils
 * named from the current time in milliseconds and kept in static state; crops go to a fixed-name
 * file.
 */
package com.pelvolia.xdate.Utils.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Base.OnActivityResultCallback;
import com.pelvolia.xdate.Manager.PermissionManager;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.OnRequestPermissionCallBack;
import com.yalantis.ucrop.UCrop;

public class PhotoManager
{
    public final static String PHOTO_UPLOAD = "photo_upload";
    /**
     * Holds the name used by the latest default capture; each default getTakePhotoUri call
     * replaces it with a new millisecond timestamp name.
     */
    public static String PHOTO_FILE_NAME;
    public final static String TAKE_PHOTO_FILE_NAME = "take_photo.jpg";
    public final static String CROP_IMAGE_FILE_NAME = "crop_image.jpg";

    /**
     * Created lazily by getInstance; the instance's only state is the last crop URI.
     */
    private static PhotoManager intance;

    private Uri cropPhotoUri;
    /**
     * URI from the latest default getTakePhotoUri call, shared by all callers.
     */
    private static Uri uploadPhotoUri;

    static
    {
        PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
    }

    public static PhotoManager getInstance()
    {
        if (null == intance)
            intance = new PhotoManager();

        return intance;
    }

    /**
     * Each call picks a fresh name from System.currentTimeMillis, so captures made in different
     * milliseconds get different files, and records both the name and the URI statically.
     */
    public static Uri getTakePhotoUri(Context context)
    {
        PHOTO_FILE_NAME = "";
        PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
        uploadPhotoUri = FileUtils.getFileUri(PHOTO_FILE_NAME, context, true, true);
        return uploadPhotoUri;
    }

    public static Uri getTakePhotoUri(Context context, String fileName)
    {
        return FileUtils.getFileUri(fileName, context, true, true);
    }

    public void takePhoto(final BaseActivity activity,
                          final OnActivityResultCallback callback)
    {
        takePhoto(activity, callback, false);
    }

    public void takePhoto(final BaseActivity activity,
                          final OnActivityResultCallback callback, boolean selfPhoto)
    {
        // Default request code 1001 is used for camera results.
        takePhoto(activity, 1001, callback, selfPhoto);
    }

    public void takePhoto(final BaseActivity activity,
                          final int requestCode, final OnActivityResultCallback callback)
    {
        takePhoto(activity, requestCode, callback, false);
    }

    public void takePhoto(final BaseActivity activity,
                          final int requestCode, final OnActivityResultCallback callback, boolean selfPhoto)
    {
        takePhoto(activity, requestCode, null, callback, selfPhoto);
    }

    public void takePhoto(final BaseActivity activity, final int requestCode, String filename, final OnActivityResultCallback callback, boolean selfPhoto)
    {
        Uri uri;
        // The shorter overloads pass null here, which selects the timestamped default file
        // whenever CommonUtil.empty accepts it.
        if (CommonUtil.empty(filename))
            uri = getTakePhotoUri(activity);
        else
            uri = getTakePhotoUri(activity, filename);
        // The result callback must be registered before the camera starts, so the activity can
        // hand back the capture under requestCode.
        activity.registerActivityResultCallback(requestCode, callback);
        // uri is assigned in two branches and selfPhoto is not final, so final copies are needed
        // for the anonymous class; requestCode is copied because the callback's own parameter of
        // the same name hides it.
        final Uri resultUri = uri;
        final boolean finalSelfPhoto = selfPhoto;
        final int takeRequestCode = requestCode;
        activity.registerPermissionRequestCallback(902, new OnRequestPermissionCallBack()
        {
            @Override
            public void onPermissionReqeusted(int requestCode)
            {
                if (requestCode == 902)
                    activity.startActivityForResult(getTakePhotoIntent(resultUri, finalSelfPhoto), takeRequestCode);
            }
        });

        // When the check returns true the camera is launched here; otherwise the 902 callback
        // above launches it when the activity reports that request.
        if (PermissionManager.checkAndRequestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                902))
            activity.startActivityForResult(getTakePhotoIntent(uri, selfPhoto), requestCode);
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image to uri instead of returning it in the
     * result Intent; the remaining extras are non-standard keys.
     */
    public Intent getTakePhotoIntent(Uri uri, boolean selfPhoto)
    {
        final Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (selfPhoto)
            intent.putExtra("camerasensortype", 2);  // 调用前置摄像头
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//no face detection
        return intent;
    }

    /**
     * Crops sourceUri to a 1:1 square of at most 1000 by 1000 pixels into the fixed crop_image.jpg
     * file and delivers the result under UCrop.REQUEST_CROP; cropPhotoUri keeps that target.
     */
    public void cropImage(BaseActivity activity, Uri sourceUri, OnActivityResultCallback callback)
    {
        cropPhotoUri = FileUtils.getFileUri(CROP_IMAGE_FILE_NAME, activity, true);
        activity.registerActivityResultCallback(UCrop.REQUEST_CROP, callback);
        UCrop.of(sourceUri, cropPhotoUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .start(activity);
    }

    public void selectPhoto(final BaseActivity activity, final OnActivityResultCallback callback)
    {
        // Default request code 1002 is used for gallery picks.
        selectPhoto(activity, 1002, callback);
    }

    public void selectPhoto(final BaseActivity activity, final int requestCode, final OnActivityResultCallback callback)
    {
        activity.registerActivityResultCallback(requestCode, callback);
        final int selectRequestCode = requestCode;
        // Unlike the camera path, this callback launches the picker whatever request code it
        // receives.
        activity.registerPermissionRequestCallback(903, new OnRequestPermissionCallBack()
        {
            @Override
            public void onPermissionReqeusted(int requestCode)
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");//set type
                activity.startActivityForResult(intent, selectRequestCode);
            }
        });

        if (PermissionManager.checkAndRequestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                903))
        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
