/*
 * Shows a grid of six profile photo slots, where slot 0 holds the avatar and the rest hold album
 * photos, and lets the user add, replace and delete them. The slots come from the stored "photos"
 * preference list, deduplicated, cut to six and padded with empty strings. Tapping an empty slot
 * opens a take/choose menu, and the picked image is cropped and uploaded as the avatar or as an
 * album photo. A delete on a filled slot is confirmed and then sent to the server. Every server
 * success goes through updateLocalProfile, which edits the slot list, saves it back to preferences
 * and redraws the grid. The field pos is set by the slot click handlers and read later by the crop
 * callback and by the removal logic.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.MyGridView;
import com.pelvolia.xdate.CustomView.RemovableImageView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.DialogUtils.PopupMenuFactory;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.network.NetworkService;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Handles its own back and next views, and also the take/choose items of the photo popup, which
 * showPopupMenu forwards here.
 */
public class CompleteOneFragment extends Fragment implements View.OnClickListener {

    /**
     * Used only as the log tag for upload and removal messages.
     */
    private static final String TAG = "ProfileAlbum";
    /**
     * Used both as the multipart field name for avatar uploads and as the preference key that
     * stores the current avatar id.
     */
    private static final String PHOTO_FILE = "avatar";
    private static final String FILE = "file0";
    /**
     * Number of slots the grid always shows; initView pads to it and removals refill to it.
     */
    private static final int ALBUM_COUNT = 6;
    /**
     * An empty string marks an empty slot: getView draws the placeholder for it, and
     * updateLocalProfile fills the first such slot.
     */
    private static final String NO_DATA = "";
    private Context context;
    @BindView(R.id.load)
    LottieAnimationView load;
    @BindView(R.id.edit_album)
    MyGridView edit_album;
    @BindView(R.id.next_button)
    FontTextView nextbutton;
    @BindView(R.id.back)
    LinearLayout back;

    private Unbinder unbinder;

    /**
     * Starts at -1 and is set when a slot is tapped or a delete is confirmed. A value of 0 sends
     * the next crop to uploadImage and makes a removal clear slot 0 in place.
     */
    private int pos=-1;

    /**
     * Backing list of the grid; index 0 is the avatar slot.
     */
    private LinkedList<String> albumPhotoList = new LinkedList<>();


    /**
     * Cropping is switched on in onCreateView, and the fragment forwards its activity and
     * permission results to the picker so its callbacks fire.
     */
    private ImagePicker imagePicker = new ImagePicker();
    private AlbumAdapter albumAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_complete_one, container, false);
        // Binding must run first because back, nextbutton, edit_album and load stay null until it
        // does.
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        nextbutton.setOnClickListener(this);
        context = getActivity();
        imagePicker.setCropImage(true);
        initView();
        return  view;
    }


    private void  initView(){
        // Next starts unclickable and is only enabled when getView draws a filled slot.
        nextbutton.setClickable(false);
        albumPhotoList.clear();
        // Lists with more than six entries after deduplication are cut to the first six; for
        // example, seven distinct ids keep only the first six.
        if (removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).size()>6) {
            albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).subList(0,6));
        }else {
            albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")));
        }
        // Pads to six; for example, stored [a, b, a, c] becomes [a, b, c] after deduplication and
        // then [a, b, c, "", "", ""].
        while (albumPhotoList.size()<ALBUM_COUNT){
            albumPhotoList.add(NO_DATA);
        }

        for (int i = 0; i <albumPhotoList.size() ; i++) {
            Log.d("photophoto",albumPhotoList.get(i));
        }

        albumAdapter = new AlbumAdapter();
        edit_album.setAdapter(albumAdapter);
    }


    /**
     * Walks the list with its iterator and removes each later repeat in place, so the first
     * occurrence of each value and its order are kept. The same list object is returned, e.g. [x,
     * y, x] becomes [x, y].
     */
    private static LinkedList removeDuplicatedElements(LinkedList aList) {
        HashSet hashSet = new HashSet();
        Iterator iter = aList.listIterator();

        while (iter.hasNext()) {
            String element = (String)iter.next();
            if (!hashSet.contains(element))
                hashSet.add(element);
            else
                iter.remove();

        }

        return aList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views. Network callbacks that arrive after this see a null
        // load, which is why hideLoading checks for it.
        unbinder.unbind();
    }

    private void hideLoading() {
        // Skips the call when the view has been destroyed and load was cleared by unbind.
        if (load == null) return;
        load.setVisibility(View.GONE);
        load.pauseAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the picker never learns about the camera, chooser or crop result,
        // and onCropImage is never called.
        imagePicker.onActivityResult(this,requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    /**
     * A flag of 1 opens the camera; any other value opens the chooser (the menu passes 2).
     */
    private void takePhotoPicker(int flag){

        ImagePicker.Callback callback = new ImagePicker.Callback(){

            // Left empty because cropping is enabled, so the result is handled in onCropImage.
            @Override public void onPickImage(Uri imageUri) {
            }
            @Override public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Requests an 800x800 output with a 5:5, that is square, frame.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }
            @Override public void onCropImage(Uri imageUri) {
                load.setVisibility(View.VISIBLE);
                load.playAnimation();
                // pos was set by the slot tap, so 0 uploads the image as the avatar and any other
                // value as an album photo.
                if(pos==0) {
                    uploadImage(GalleryUtil.getPath(context, imageUri));
                }else {
                    uploadAlbum(GalleryUtil.getPath(context,imageUri));
                }

            }
        };

        if(flag == 1){
            imagePicker.startCamera(this, callback);
        }else {
            imagePicker.startChooser(this, callback);
        }
    }
    @Override
    public void onClick(View v) {

        // Popup views reach this switch through showPopupMenu, so the photo_options ids are
        // handled here next to the fragment's own views.
        switch (v.getId()){
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.next_button:
                Navigation.findNavController(v).navigate(R.id.action_complete_first_to_second);
                break;
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
        }

    }


    /**
     * Builds a multipart request with the session token, an upload_avatar marker naming the file
     * field, and the image under that field. On success it stores the returned avatar id and puts
     * it into the first empty slot.
     */
    private void uploadImage(String path) {
        // A null path from GalleryUtil.getPath only shows a toast and sends nothing.
        if (path == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        Log.i(TAG, "image file path:" + path);
        params.put("upload_avatar", PHOTO_FILE);
        File file = new File(path);
        // Called on the file before it is attached to the request.
        BitmapUtil.compressBitmapFileForUpload(file);
        try {
            params.put(PHOTO_FILE, file);
        }
        catch (IOException e) {
            // When attaching fails, the error is logged and the request is still submitted without
            // the file part.
            Log.e(TAG, "Load image file failed.", e);
        }

        NetworkService.getInstance().submitRequest(context,
                "home/my_profile",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Notify the data change if successful
                        hideLoading();
                        String photoId = response.optString("avatar");
                        // The new avatar id is kept under the "avatar" preference key; removeImage
                        // later clears it.
                        PreferenceUtil.putSharedPreference(PHOTO_FILE,photoId);
                        updateLocalProfile(photoId,true);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        Log.e(TAG, "Upload image file failed." + response);
                        hideLoading();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * Same flow as uploadImage, but with the upload_album marker and the "file0" field. The
     * returned "album" value is trimmed before it goes into the first empty slot.
     */
    private void uploadAlbum(String path) {
        if (path == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        Log.i(TAG, "image file path:" + path);
        params.put("upload_album", FILE);
        File file = new File(path);
        BitmapUtil.compressBitmapFileForUpload(file);
        try {
            params.put(FILE, file);
        }
        catch (IOException e) {
            Log.e(TAG, "Load image file failed.", e);
        }

        NetworkService.getInstance().submitRequest(context,
                "home/my_profile",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Notify the data change if successful
                        hideLoading();
                        String photoId = response.optString("album");
                        // Strip the two wrapping characters on each side of the returned id
                        String photoIds = !CommonUtil.empty(photoId) ? photoId.substring(2, photoId.length() - 2) : NO_DATA;
                        updateLocalProfile(photoIds,true);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        Log.e(TAG, "Upload image file failed." + response);
                        hideLoading();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }


    /**
     * Appends only if the id is absent. When called from updateLocalProfile, the id has just been
     * set into a slot, so nothing is appended there.
     */
    public void addPublicPhoto(String photoId) {
        if (!albumPhotoList.contains(photoId)) {
            albumPhotoList.add(photoId);
        }

    }

    /**
     * With add true, the first empty slot gets photoId; if no slot is empty, the list is
     * unchanged. With add false and pos 0, slot 0 is blanked in place, so [a, b, c, "", "", ""]
     * becomes ["", b, c, "", "", ""]. With any other pos, the first match is removed and an empty
     * slot is appended, so removing b gives [a, c, "", "", "", ""].
     */
    private void updateLocalProfile(String photoId, boolean add) {
        if (add){
            for (int i = 0; i <albumPhotoList.size() ; i++) {
                if (NO_DATA.equals(albumPhotoList.get(i))){
                    albumPhotoList.set(i,photoId);
                    addPublicPhoto(photoId);
                    break;
                }
            }
        }else {
            if (pos==0){
                albumPhotoList.set(0, NO_DATA);
                albumPhotoList.remove(photoId);
            }else {
                albumPhotoList.remove(photoId);
            }
            // Keeps the grid at six slots after a removal shortened the list.
            if (albumPhotoList.size()<ALBUM_COUNT){
                albumPhotoList.offer(NO_DATA);
            }
        }
        // Saving on every change lets initView rebuild the same slots the next time the view is
        // created.
        PreferenceUtil.putListSharedPreference("photos",albumPhotoList);
        // Next is disabled again here; getView enables it once it draws a filled slot.
        if (nextbutton != null) {
            nextbutton.setBackgroundResource(R.drawable.layout_border_gray10);
            nextbutton.setClickable(false);
        }
        // Redraws every slot; getView then enables Next again if any slot is filled.
        albumAdapter.notifyDataSetChanged();
    }

    private void showPopupMenu() {
        // The popup is dismissed before the tapped view is passed to onClick, so take and choose
        // are handled by their view ids.
        DialogPlus dialog = PopupMenuFactory.createPopupMenu(context, R.layout.popmenu_photo_options, new com.pelvolia.xdate.Utils.plus.OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                CompleteOneFragment.this.onClick(view);
            }
        }, true);
        dialog.show();
    }

    /**
     * Sends a delete_avatar request for the id. On success it clears the stored avatar id and,
     * with pos 0, empties slot 0 without shifting the album photos.
     */
    private void removeImage(String photoId) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("delete_avatar",  photoId);

        NetworkService.getInstance().submitRequest(context,
                "home/my_profile",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Remove the photoId from avatar list
                        hideLoading();
                        PreferenceUtil.putSharedPreference(PHOTO_FILE,"");
                        updateLocalProfile(photoId,false);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        UiViewHelper.showErrorMessage(TAG, "Remove photo failed", response);
                        hideLoading();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * Sends a delete_album request. On success the id is removed from the list and the later slots
     * shift left.
     */
    private void removeAlbumImage(String photoId) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("delete_album",  photoId);

        NetworkService.getInstance().submitRequest(context,
                "home/my_profile",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Remove the photoId from album list
                        hideLoading();
                        updateLocalProfile(photoId,false);

                    }

                    @Override
                    public void onFail(JSONObject response) {
                        UiViewHelper.showErrorMessage(TAG, "Remove photo failed", response);
                        hideLoading();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }


    /**
     * Makes one cell per slot entry. getView builds a new RemovableImageView each time instead of
     * reusing convertView.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final String photoId = (String)getItem(position);
            RemovableImageView removableImage = new RemovableImageView(context);
            removableImage.setLayoutParams(new LinearLayout.LayoutParams(getImageWidth(), getImageWidth()));
            removableImage.getContentImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Empty slots get the placeholder image, no delete icon, and a click that chooses the
            // upload target.
            if (NO_DATA.equals(photoId)) {
                    removableImage.setImageResource(R.mipmap.nodatepic);
                    removableImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the avatar slot is empty, the tap targets slot 0 whichever cell
                            // was tapped, so the first upload always becomes the avatar.
                            if(!CommonUtil.empty(albumPhotoList.get(0))){
                                pos=position;
                            }else {
                                pos=0;
                            }
                            showPopupMenu();
                        }
                    });
                    removableImage.disableDeleteIcon();

            } else {
                // Any filled slot enables Next, undoing the reset done in initView and
                // updateLocalProfile.
                nextbutton.setBackgroundResource(R.drawable.layout_border_main_color5);
                nextbutton.setClickable(true);
                // Builds the image address from the photo id and the stored user id.
                String imageUrl = PhotoUtils.getBigImageUrl(photoId, 1, PreferenceUtil.getSharedPreference("user_id"));
                removableImage.setImageUri(imageUrl);
                Log.d("completeavatar",imageUrl);
                removableImage.setDeleteIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.ShowDialog(getActivity(), new DialogUtil.TypeCallback() {
                            @Override
                            public void noticeType(int typ) {
                                // A type of 0 is treated as confirmation. Position 0 deletes the
                                // avatar and any other position deletes an album photo.
                                if (typ==0){
                                    pos=position;
                                    load.setVisibility(View.VISIBLE);
                                    load.playAnimation();
                                    if (position==0){
                                        removeImage(photoId);
                                    }else {
                                        removeAlbumImage(photoId);
                                    }
                                }
                            }
                        });
                    }
                });

            }

                // Only slot 0 gets the main marker; every other cell has it disabled.
                if (position==0){
                    removableImage.ShowMain();
                }else {
                    removableImage.disableMain();
                }

            return removableImage;
        }

        private int getImageWidth() {
            // Three cells per row after a 35 dp margin on each side. For example, if dip2px
            // returns 105 on a 1080-pixel-wide screen, each cell is (1080 - 210) / 3 = 290 pixels
            // square.
            return (UiViewHelper.getScreenWidth(context) - CommonUtil.dip2px(context, 35) * 2) / 3;
        }
    }



}
