/*
 * Edits the user's basic profile: nickname, gender, birthday, location, height and weight,
 * orientation, body type, voice intro and a six-slot photo grid whose first slot is the avatar.
 * Each field is filled from preferences first and falls back to a cloned profile; each selector
 * popup writes the choice into both the clone and preferences. Photo changes flow from a grid tap
 * through the image picker to an upload or delete request, and the server result then updates
 * albumPhotoList, which is saved under "photos" before the adapter is refreshed. The field pos
 * links these steps, so it must be set by the grid tap before the picker or delete callbacks run.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.VoiceActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RemovableImageView;
import com.pelvolia.xdate.DialogUtils.ListDialog;
import com.pelvolia.xdate.DialogUtils.PopupMenuFactory;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.OnClickListener;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.NetworkService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

public class BasicFragment extends Fragment implements View.OnClickListener {
    /**
     * Number of grid slots; initView trims or pads the photo list to this size.
     */
    private static final int ALBUM_COUNT = 6;
    /**
     * Multipart field name for album uploads; it is also sent as the value of "upload_album" to
     * name the part that holds the file.
     */
    private static final String FILE = "file0";
    /**
     * Marks a vacant grid slot: the adapter draws a placeholder for it, and uploads fill the first
     * such slot.
     */
    private static final String NO_DATA = "";
    /**
     * Multipart field name for avatar uploads, also sent as the value of "upload_avatar".
     */
    private static final String PHOTO_FILE = "avatar";
    private static final int SEXUAL = 3;
    private static final String TAG = "ProfileAlbum";
    /**
     * Type codes passed to showSingleSelector, which uses them to decide which profile field the
     * chosen option updates; SEXUAL is the third code.
     */
    private static final int TYPE_BODY_TYPE = 2;
    private static final int TYPE_GENDER = 1;
    private AlbumAdapter albumAdapter;
    @BindView(R.id.profile_edit_album)
    GridView albumView;
    @BindView(R.id.birthtxt)
    FontTextView birthtxt;
    @BindView(R.id.bodytxt)
    FontTextView bodytxt;
    private String[] bodytype;
    private Context context;
    /**
     * Gender code last seen, compared with a new choice to decide whether stored date and filter
     * data must be cleared.
     */
    private int gender;
    @BindView(R.id.genertxt)
    FontTextView genertxt;
    @BindView(R.id.heighttxt)
    FontTextView heighttxt;
    @BindView(R.id.load)
    LottieAnimationView load;
    @BindView(R.id.locationtxt)
    FontTextView locationtxt;
    @BindView(R.id.nikename)
    EditText nikename;
    /**
     * Orientation code last seen, compared with a new choice to decide whether stored filter data
     * must be cleared.
     */
    private int ortain;
    /**
     * Working copy from the holder's clone(); the selectors write into it and initView reads
     * fallback values from it.
     */
    private Profile profileEdit;
    @BindView(R.id.sexualtxt)
    FontTextView sexualtxt;
    private Unbinder unbinder;
    @BindView(R.id.profile_edit_voice)
    View voiceFrame;
    @BindView(R.id.profile_edit_voice_intro_length)
    TextView voiceIntroLengthView;

    /**
     * Grid slot currently being acted on, set by the adapter's click handlers; 0 routes the action
     * to the avatar, any other value to the album, and -1 means no tap yet.
     */
    private int pos = -1;
    /**
     * Backing list for the grid: slot 0 is the avatar, the rest are album photos, and vacant slots
     * hold NO_DATA.
     */
    private LinkedList<String> albumPhotoList = new LinkedList<>();

    /**
     * The picker receives activity and permission results only through the forwarding in
     * onActivityResult and onRequestPermissionsResult.
     */
    private ImagePicker imagePicker = new ImagePicker();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic, container, false);
        unbinder = ButterKnife.bind(this,view);

        // Must happen before initView, which reads fallback values from profileEdit.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();

        bodytype = getResources().getStringArray(R.array.body_type);

        gender = PreferenceUtil.getIntPreference("gender");
        ortain = PreferenceUtil.getIntPreference("orientation");
        // Set before initView because the adapter and the popup factories use it.
        context = this.getActivity();

        imagePicker.setCropImage(true);

        initView();

        return view;
    }

    /**
     * A type of 1 opens the camera and any other value opens the chooser; onClick passes 1 or 2.
     * The callback runs after cropping and uses pos to pick the avatar or album upload.
     */
    private void takePhotoPicker(int type){
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onCropImage(Uri imageUri) {//上传图片


                // The loading animation starts here and is stopped by hideLoading in the upload
                // callbacks.
                load.setVisibility(View.VISIBLE);
                load.playAnimation();

                if (pos==0){
                    uploadImage(GalleryUtil.getPath(context, imageUri));
                }else {
                    uploadAlbum(GalleryUtil.getPath(context, imageUri));
                }

            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // A requested size of 800 by 800 with a 5:5 ratio gives a square crop.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800,800)
                        .setAspectRatio(5,5);
            }

            @Override
            public void onPickImage(Uri imageUri) {
            }
        };
        if (type==1){//调用相机
            imagePicker.startCamera(BasicFragment.this,callback);
        }else{//调用相册
            imagePicker.startChooser(BasicFragment.this,callback);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that coming back from VoiceActivity shows the newly recorded
        // intro.
        renderVoiceIntro();
    }

    private void initView() {
        // Shows the city name when one is stored, otherwise the state name.
        if(!CommonUtil.empty(PreferenceUtil.getSharedPreference("cityname"))) {
            locationtxt.setText(PreferenceUtil.getSharedPreference("cityname"));
        }else{
            locationtxt.setText(PreferenceUtil.getSharedPreference("statename"));
        }

        // Stored gender 1 shows Male and 2 shows Female; any other positive code leaves the text
        // unchanged, and without a stored code the profile's gender is used.
        if(PreferenceUtil.getIntPreference("gender") > 0) {

            switch (PreferenceUtil.getIntPreference("gender")) {
                case 1:
                    genertxt.setText("Male");
                    break;
                case 2:
                    genertxt.setText("Female");
                    break;
            }

        }else{

            genertxt.setText(profileEdit.getGender() > 0 ? ProfileHelper.getSexualityText(profileEdit.getGender()) : "");

        }

        if(!CommonUtil.empty(PreferenceUtil.getSharedPreference("birthday"))) {
            birthtxt.setText(PreferenceUtil.getSharedPreference("birthday"));
        }else{
            birthtxt.setText(profileEdit.getBirthday());
        }

        if(!CommonUtil.empty(PreferenceUtil.getSharedPreference("nickname")))
            nikename.setText(PreferenceUtil.getSharedPreference("nickname"));
        else
            nikename.setText(profileEdit.getNickname());

        if(!CommonUtil.empty(PreferenceUtil.getSharedPreference("height")))
            heighttxt.setText(PreferenceUtil.getSharedPreference("height"));
        else
            heighttxt.setText(ProfileHelper.getHeightWeightString(profileEdit.getHeight(), profileEdit.getWeight()));

        // Orientation codes 1 to 3 map to string resources; any other positive code clears the
        // text.
        if(PreferenceUtil.getIntPreference("orientation") > 0){
            switch (PreferenceUtil.getIntPreference("orientation")){
                case 1:
                    sexualtxt.setText(R.string.straight);
                    break;
                case 2:
                    sexualtxt.setText(R.string.les);
                    break;
                case 3:
                    sexualtxt.setText(R.string.gay);
                    break;
                default:
                    sexualtxt.setText("");
                    break;
            }
        }else{
            sexualtxt.setText(profileEdit.getSexual() > 0 ? ProfileHelper.getSexualText(profileEdit.getSexual()) : "");
        }

        // Body code n from 1 to 8 shows bodytype[n - 1], so 3 shows bodytype[2]; codes above 8
        // clear the text.
        if(PreferenceUtil.getIntPreference("body") > 0){
            switch (PreferenceUtil.getIntPreference("body")){
                case 1:
                    bodytxt.setText(bodytype[0]);
                    break;
                case 2:
                    bodytxt.setText(bodytype[1]);
                    break;
                case 3:
                    bodytxt.setText(bodytype[2]);
                    break;
                case 4:
                    bodytxt.setText(bodytype[3]);
                    break;
                case 5:
                    bodytxt.setText(bodytype[4]);
                    break;
                case 6:
                    bodytxt.setText(bodytype[5]);
                    break;
                case 7:
                    bodytxt.setText(bodytype[6]);
                    break;
                case 8:
                    bodytxt.setText(bodytype[7]);
                    break;
                default:
                    bodytxt.setText("");
                    break;
            }
        }else {
            bodytxt.setText(profileEdit.getBodyType() > 0 ? ProfileHelper.getBodyTypeText(profileEdit.getBodyType()) : "");

        }

        // The nickname is saved on each edit, but only when it is not empty, so clearing the field
        // keeps the last non-empty name stored.
        nikename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    PreferenceUtil.putSharedPreference("nickname", s.toString());
                }
            }
        });

        // The list is a field that outlives the view, so it is cleared before refilling; otherwise
        // recreating the view would append the stored photos again.
        albumPhotoList.clear();

        // Duplicates are removed before the cap is applied, so 8 distinct stored names keep the
        // first 6, while 4 names are kept as they are and then padded.
        if(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).size() > 6) {
            albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).subList(0, ALBUM_COUNT));
        }else{
            albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")));
        }

        // Pads with vacant markers up to ALBUM_COUNT, so 4 photos become 4 photos plus 2 vacant
        // slots.
        for (int i = albumPhotoList.size(); i < ALBUM_COUNT; i++) {
            albumPhotoList.add(NO_DATA);
        }

        for (int i = 0; i < albumPhotoList.size(); i++) {
            Log.d("photophoto",albumPhotoList.get(i));
        }

        albumAdapter = new AlbumAdapter();
        albumView.setAdapter(albumAdapter);

    }

    /**
     * Removes repeats in place and returns the same list, keeping the first occurrence in its
     * original order, so [a, b, a, c] becomes [a, b, c]. Each element is cast to String, so any
     * other element type throws ClassCastException.
     */
    private static LinkedList removeDuplicatedElements(LinkedList list) {
        HashSet hash = new HashSet();
        for(Iterator it = list.listIterator(); it.hasNext();) {
            String element = (String) it.next();
            if(!hash.contains(element)) {
                hash.add(element);
            } else {
                it.remove();
            }
        }
        return list;
    }

    private void showLocationSelector(LocationNode country, LocationNode district, LocationNode city) {
        // The selector gives back country, district and city nodes, which update the profile copy
        // and the location text.
        PopupMenuFactory.createLocationSelector(getActivity(), country, district, city, (c1, c2, c3) -> {
            profileEdit.setCountry(c1);
            profileEdit.setDistrict(c2);
            profileEdit.setCity(c3);

            locationtxt.setText(ProfileHelper.getSimpleLocation(profileEdit));
            // Preferences change only when both the country and district ids are set; the city is
            // cleared first so that an earlier city does not remain when no new one is chosen.
            if( !CommonUtil.empty(c1.id) && !CommonUtil.empty(c2.id)) {
                PreferenceUtil.putSharedPreference("country", c1.id);
                PreferenceUtil.putSharedPreference("state", c2.id);
                PreferenceUtil.putSharedPreference("statename", c2.name);
                PreferenceUtil.putSharedPreference("countryname", c1.name);
                PreferenceUtil.putSharedPreference("city", "");
                PreferenceUtil.putSharedPreference("cityname", "");

                if (!CommonUtil.empty(c3)) {
                    PreferenceUtil.putSharedPreference("city", c3.id);
                    PreferenceUtil.putSharedPreference("cityname", c3.name);
                }
            }
        });
    }

    private void renderVoiceIntro(){
        // The voice frame is shown only when a stored intro exists and its stored duration is
        // positive; the length label is set in every case, so 15 is shown as 15".
        boolean hasVoiceIntro = (!CommonUtil.empty(PreferenceUtil.getSharedPreference("voice_intro")))&&( PreferenceUtil.getIntPreference("voice_time")> 0);
        voiceFrame.setVisibility(hasVoiceIntro ? View.VISIBLE : View.GONE);
        voiceIntroLengthView.setText(PreferenceUtil.getIntPreference("voice_time") + "\"");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views are no longer usable, which is why hideLoading checks
        // load for null when a network callback arrives after the view is gone.
        unbinder.unbind();
    }

    private void hideLoading() {
        if (load != null) {
            load.setVisibility(View.GONE);
            load.pauseAnimation();
        }
    }

    @OnClick(R.id.genertxt)
    void onGenderClick(View view){
        // The stored code becomes the preselected option; showSingleSelector converts it to a
        // zero-based index.
        showSingleSelector(R.array.gender_option, TYPE_GENDER, PreferenceUtil.getIntPreference("gender"));

    }

    @OnClick(R.id.voice_sl_view)
    void onVoiceIntroClick(View view){
        startActivity(new Intent(context, VoiceActivity.class));
    }


    @OnClick(R.id.birthtxt)
    void onBirthClick(View view){
        // The date picker opens on the stored birthday, and the chosen date updates the profile
        // copy, the text and the preference.
        PopupMenuFactory.createDateSelector(context, PreferenceUtil.getSharedPreference("birthday"), (date)->{
            profileEdit.setBirthday(date);
            birthtxt.setText(date);
            PreferenceUtil.putSharedPreference("birthday", date);
        });
    }

    @OnClick(R.id.locationtxt)
    void onLocationClick(View view){
        showLocationSelector(profileEdit.getCountry(), profileEdit.getDistrict(), profileEdit.getCity());
    }

    @OnClick(R.id.heighttxt)
    void onHeightClick(View view){
        showHeightWeightSelector(profileEdit.getHeight(), profileEdit.getWeight());
    }

    @OnClick(R.id.sexualtxt)
    void onSexualClick(View view){
        showSingleSelector(R.array.sexual, SEXUAL, PreferenceUtil.getIntPreference("orientation"));
    }

    @OnClick(R.id.bodytxt)
    void onBodyClick(View view){
        showSingleSelector(R.array.body_type, TYPE_BODY_TYPE, PreferenceUtil.getIntPreference("body"));
    }

    /**
     * Receives clicks on the photo option menu items that showPopupMenu forwards here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
        }
    }


    /**
     * select is a one-based code turned into a zero-based index for the list, and the chosen
     * position is turned back by adding one, so picking the third option stores code 3.
     */
    private void showSingleSelector(int arrayId, int type, int select) {
        final ListDialog dialog = PopupMenuFactory.createSingleSelectPopupMenu(context,
                getResources().getStringArray(arrayId), select - 1);
        dialog.setOnItemClickLister((parent, view, position) -> {
            switch (type) {
                case TYPE_GENDER:
                    profileEdit.setGender(position + 1);
                    genertxt.setText(ProfileHelper.getSexualityText(profileEdit.getGender()));

                    PreferenceUtil.putIntPreference("gender", position + 1);

                    // Only a real change of gender clears the stored date labels and filter data;
                    // gender is updated so that choosing the same value again clears nothing.
                    if(gender != (position+1)){
                        //clear datedata
                        gender = position + 1;

                        ArrayList<String> lists = new ArrayList<>();
                        PreferenceUtil.getListSharedPreference("ProfileDate").clear();
                        PreferenceUtil.putListSharedPreference("ProfileDate", lists);

                        PreferenceUtil.putSharedPreference("labels", "");
                        PreferenceUtil.getListSharedPreference("FilterDate").clear();
                        PreferenceUtil.putSharedPreference("FilterLable","");
                    }
                    break;
                case TYPE_BODY_TYPE:
                    profileEdit.setBodyType(position + 1);
                    bodytxt.setText(ProfileHelper.getBodyTypeText(profileEdit.getBodyType()));

                    PreferenceUtil.putIntPreference("body", profileEdit.getBodyType());
                    break;
                case SEXUAL:
                    profileEdit.setSexual(position + 1);
                    sexualtxt.setText(ProfileHelper.getSexualText(profileEdit.getSexual()));

                    PreferenceUtil.putIntPreference("orientation", profileEdit.getSexual());
                    // A change of orientation clears only the filter data; ortain is updated the
                    // same way as gender.
                    if(ortain != (position+1)){
                        //clear datedata
                        ortain = position + 1;

                        ArrayList<String> lists = new ArrayList<>();
                        PreferenceUtil.getListSharedPreference("FilterDate").clear();
                        PreferenceUtil.putListSharedPreference("FilterDate", lists);
                        PreferenceUtil.putSharedPreference("FilterLable","");

                    }
                    break;
            }
            // The dialog closes after any choice, whatever the type.
            dialog.dismiss();
        });
        dialog.show();
    }



    private void showHeightWeightSelector(int h, int w) {
        PopupMenuFactory.createHeightWeightSelector(context, h, w, (height, weight)-> {
            profileEdit.setHeight(height);
            profileEdit.setWeight(weight);

            heighttxt.setText(ProfileHelper.getHeightWeightString(profileEdit.getHeight(), profileEdit.getWeight()));
            // Stored as the formatted string, which initView shows directly on the next load.
            PreferenceUtil.putSharedPreference("height", ProfileHelper.getHeightWeightString(profileEdit.getHeight(), profileEdit.getWeight()));
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the picker can finish the camera or gallery flow and run the crop
        // callback.
        imagePicker.onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the picker, which needs them for the camera and storage
        // flow.
        imagePicker.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }


    @OnClick(R.id.nikename)
    void onNameClick() {
    }

    private void uploadImage(String filePath) {
        // The path is null when GalleryUtil cannot resolve the cropped URI; a toast is shown and
        // nothing is sent.
        if (filePath == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        Log.i(TAG, "image file path:" + filePath);
        // This value names the multipart part below that holds the avatar file.
        requestParams.put("upload_avatar", PHOTO_FILE);

        File picFile = new File(filePath);
        // The file is compressed before it is attached to the request.
        BitmapUtil.compressBitmapFileForUpload(picFile);

        // If attaching fails, the error is logged and the request is still submitted.
        try {
            requestParams.put(PHOTO_FILE, picFile);
        } catch (IOException ioe) {
            Log.e(TAG, "Load image file failed.", ioe);
        }

        NetworkService.getInstance().submitRequest(context, "home/my_profile", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();

                // The server returns the stored avatar name; it is saved and placed in the first
                // vacant slot.
                String avatarName = result.optString("avatar");

                PreferenceUtil.putSharedPreference("avatar",avatarName);

                updateLocalProfile(avatarName,true);
            }

            @Override
            public void onFail(JSONObject result) {
                Log.e(TAG, "Upload image file failed." + result);
                hideLoading();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void uploadAlbum(String filePath) {
        if (filePath == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        Log.i(TAG, "image file path:" + filePath);

        // This value names the multipart part below that holds the album file.
        requestParams.put("upload_album", FILE);

        File picFile = new File(filePath);
        BitmapUtil.compressBitmapFileForUpload(picFile);

        try {
            requestParams.put(FILE, picFile);
        } catch (IOException ioe) {
            Log.e(TAG, "Load image file failed.", ioe);
        }

        NetworkService.getInstance().submitRequest(context, "home/my_profile", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();

                // The album name is taken from the response's "album" value by dropping its first
                // two and last two characters; a missing or empty value leaves albumName1 empty.
                String albumName = result.optString("album");
                String albumName1 = "";

                if(!CommonUtil.empty(albumName)) {
                    albumName1 = albumName.substring(2, albumName.length() - 2);
                }
                updateLocalProfile(albumName1,true);
            }

            @Override
            public void onFail(JSONObject result) {
                Log.e(TAG, "Upload image file failed." + result);
                hideLoading();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Appends the name only when the list does not already contain it.
     */
    public void addPublicPhoto(String photoName){
        if (!albumPhotoList.contains(photoName)) {
            albumPhotoList.add(photoName);
        }
    }

    /**
     * With add true, the name goes into the first vacant slot, and nothing is placed if no slot is
     * vacant. With add false, the entry is removed, and the list is refilled to six slots, then
     * saved and redrawn.
     */
    private void updateLocalProfile( String avatarName, boolean add) {
        if(add) {
            for (int i = 0; i < albumPhotoList.size(); i++) {
                if (NO_DATA.equals(albumPhotoList.get(i))) {
                    albumPhotoList.set(i, avatarName);
                    addPublicPhoto(avatarName);
                    break;
                }
            }
        }else{

            // For the avatar, slot 0 is blanked in place so the avatar position is kept. For an
            // album photo, the first entry with that name is removed and later slots shift left,
            // so removing d from [a, b, c, d, e, vacant] gives [a, b, c, e, vacant, vacant].
            if (pos==0){
                albumPhotoList.set(0,NO_DATA);
                albumPhotoList.remove(avatarName);

            }else{
                albumPhotoList.remove(avatarName);
            }

            // offer appends the vacant marker at the end of the list.
            if(albumPhotoList.size() < 6){
                albumPhotoList.offer(NO_DATA);
            }
        }

        // The saved list includes the vacant markers, and initView pads it again on the next load.
        PreferenceUtil.putListSharedPreference("photos", albumPhotoList);

        albumAdapter.notifyDataSetChanged();
    }

    private void showPopupMenu() {
        //拍照上传
        PopupMenuFactory.createPopupMenu(context, R.layout.popmenu_photo_options,(dialog, view)-> {
                dialog.dismiss();
                this.onClick(view);
        }, true).show();

    }

    /**
     * Sends the avatar delete request; on success it clears the stored avatar name and blanks slot
     * 0, since pos is 0 for this path.
     */
    private void removeImage(String remove) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("delete_avatar", remove);
        NetworkService.getInstance().submitRequest(context, "home/my_profile", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();

                PreferenceUtil.putSharedPreference("avatar","");

                updateLocalProfile(remove,false);

            }

            @Override
            public void onFail(JSONObject result) {
                UiViewHelper.showErrorMessage(TAG, "Remove photo failed", result);
                hideLoading();

            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends the album photo delete request; on success it removes the name from the grid list.
     */
    private void removeAlbumImage(String file) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("delete_album", file);
        NetworkService.getInstance().submitRequest(context, "home/my_profile", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {

                hideLoading();

                updateLocalProfile(file,false);
            }

            @Override
            public void onFail(JSONObject result) {
                UiViewHelper.showErrorMessage(TAG, "Remove photo failed", result);
                hideLoading();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reads albumPhotoList directly and builds a new RemovableImageView for each call, without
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
        //加载图片
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String image = (String) getItem(position);
            final RemovableImageView imageView = new RemovableImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(getImageWidth(), getImageWidth()));
            imageView.getContentImageView().setScaleType(ImageView.ScaleType.CENTER);
            if(NO_DATA.equals(image)) {
                imageView.setImageResource(R.mipmap.nodatepic);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the avatar slot is filled, the tapped slot receives the upload;
                        // otherwise pos is 0, so the first photo becomes the avatar whichever
                        // vacant slot was tapped.
                        if(!CommonUtil.empty(albumPhotoList.get(0))) {
                            pos = position;
                        }else {
                            //add head photo
                            pos = 0;
                        }

                        showPopupMenu();
                    }
                });
                imageView.disableDeleteIcon();
            } else {
                // The full-size image URL is built from the stored name and the stored user id.
                String url = PhotoUtils.getBigImageUrl(image, 1, PreferenceUtil.getSharedPreference("user_id"));
                imageView.setImageUri(url);

                Log.d("avataravataravatar",url);

                imageView.setDeleteIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pos is set before the request so that updateLocalProfile knows whether
                        // to blank the avatar slot or remove an album entry.
                        pos = position;
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();

                        if (position==0){//remove head photo
                            removeImage(image);
                        }else {
                            removeAlbumImage(image);
                        }
                    }
                });
            }

            // Only slot 0 carries the main-photo marker.
            if(position == 0){
                imageView.ShowMain();
            }else{
                imageView.disableMain();
            }

            return imageView;
        }

        private int getImageWidth() {
            // Three columns across the screen width less two 10dp margins: on a 1080px screen
            // where 10dp is 30px, (1080 - 60) / 3 gives 340px per cell.
            return (UiViewHelper.getScreenWidth(context) - CommonUtil.dip2px(context, 10.0F) * 2) / 3;
        }
    }
}
