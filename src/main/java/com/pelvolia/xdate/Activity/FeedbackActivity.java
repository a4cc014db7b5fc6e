/*
 * Collects a feedback message, a contact e-mail and up to three cropped screenshots, then posts
 * them as one multipart request to "settings/feed_back". Tapping a numbered slot records which
 * slot is being filled, opens a camera/gallery popup, and forwards the chosen item back into
 * onClick, which starts the picker. The picker's crop callback calls showImage, which stores the
 * file path in imageList under "fileN" and reveals the next slot. The delete buttons undo that for
 * one slot. curImageIndex and curImageView are shared between the click handlers and the picker
 * callback, so a slot must be selected before the picker reports back.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.PopupMenuFactory;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.OnClickListener;
import com.pelvolia.xdate.network.NetworkService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the TextWatcher for the character counter and as the single click handler for the
 * header buttons, the three "take" buttons and the popup menu items.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText feedbackInput;
    private FontTextView title;
    private LinearLayout back;
    private LinearLayout rightbtn;
    private TextView feedbackCountView;
    private LottieAnimationView load;

    private View imageFrame1;
    private View imageFrame2;
    private View imageFrame3;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private EditText contactInfoView;

    private ImageView imageDel1;
    private ImageView imageDel2;
    private ImageView imageDel3;

    /**
     * Slot 1 to 3 that the next pick or delete targets, and 0 before any slot is tapped. showImage
     * reads it when the crop result arrives, so it must still name the slot chosen before the
     * picker opened.
     */
    private int curImageIndex = 0;
    private ImageView curImageView;
    /**
     * Frame to reveal once the current slot is filled. It is null for slot 3 because there is no
     * fourth frame.
     */
    private View nextImageView;

    /**
     * Maps the multipart field name ("file1" to "file3") to a local image path. Picking again for
     * the same slot overwrites the earlier path.
     */
    private Map<String, String> imageList = new HashMap<>();
    /**
     * A single instance is kept so that the result and permission callbacks forwarded below reach
     * the picker that started the request.
     */
    private ImagePicker imagePicker = new ImagePicker();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        // onPickImage below is empty, so a chosen image reaches showImage only through the crop
        // path that this enables.
        imagePicker.setCropImage(true);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns touch focus back on for the feedback box, since submitFeedback turns focus off.
        if (!CommonUtil.empty(feedbackInput)) {
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    private void initView() {
        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        title = (FontTextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        load = (LottieAnimationView) findViewById(R.id.load);
        rightbtn = (LinearLayout) findViewById(R.id.rightbtn);
        // The header's right button is used as the send button and is handled in onClick.
        rightbtn.setVisibility(View.VISIBLE);
        title.setText("Feedback");
        feedbackInput.setTypeface(FontCache.getTypeface("Folks-Normal.ttf", this));
        // Each edit triggers afterTextChanged, which refreshes the character counter.
        feedbackInput.addTextChangedListener(this);

        feedbackCountView = (TextView) findViewById(R.id.feedback_count);

        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);
        imageView1 = (ImageView) findViewById(R.id.feedback_image_1);
        imageView2 = (ImageView) findViewById(R.id.feedback_image_2);
        imageView3 = (ImageView) findViewById(R.id.feedback_image_3);

        imageDel1 = (ImageView) findViewById(R.id.feedback_image_del_1);
        imageDel2 = (ImageView) findViewById(R.id.feedback_image_del_2);
        imageDel3 = (ImageView) findViewById(R.id.feedback_image_del_3);

        contactInfoView = (EditText) findViewById(R.id.feedback_contact_info);
        contactInfoView.setTypeface(FontCache.getTypeface("Folks-Normal.ttf", this));

        back.setOnClickListener(this);
        rightbtn.setOnClickListener(this);

        // Each of these buttons selects its slot in onClick and then opens the photo menu.
        findViewById(R.id.feedback_image_take_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_3).setOnClickListener(this);

        // The delete listeners set only the index and view that HideImage needs. nextImageView is
        // left as it is, so any frame already revealed stays visible.
        imageDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 1;
                curImageView = imageView1;
                Remove("file1");
                HideImage();
            }
        });
        imageDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 2;
                curImageView = imageView2;
                Remove("file2");
                HideImage();
            }
        });
        imageDel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 3;
                curImageView = imageView3;
                Remove("file3");
                HideImage();
            }
        });

    }

    /**
     * The tapped menu view carries the id photo_options_take or photo_options_choose, which
     * onClick turns into a camera or gallery request.
     */
    private void showPhotoMenu() {
        DialogPlus dialog = PopupMenuFactory.createPopupMenu(FeedbackActivity.this, R.layout.popmenu_photo_options, new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                // Forward the menu item click to the activity's click handler
                FeedbackActivity.this.onClick(view);
            }
        }, true);
        dialog.show();
    }

    /**
     * Here 1 selects the camera and any other value selects the chooser. This is only a local
     * selector, not an Android request code.
     */
    private void takePhotoPicker(int requestCode) {
        ImagePicker.Callback imagePickerCallback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                Log.d("tahkmm", "comeme mknc");
                // The path is resolved from the cropped URI and shown in whichever slot
                // curImageIndex names when the crop finishes.
                showImage(GalleryUtil.getPath(FeedbackActivity.this, imageUri));
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // A 5:5 ratio is simply 1:1, so the crop is a square with a requested output of
                // 800 by 800, no guidelines and single-touch only.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }
        };
        if (requestCode == 1) {
            imagePicker.startCamera(this, imagePickerCallback);
        } else {
            imagePicker.startChooser(this, imagePickerCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker relies on this forwarding to finish camera, chooser and crop round trips.
        // Without it, onCropImage would never fire.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is forwarded so the picker can act on any permission requests it made before it
        // opens the camera or gallery.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void submitFeedback() {
        // Both inputs are locked so their text cannot change while the request is in flight.
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        contactInfoView.setFocusable(false);
        contactInfoView.setEnabled(false);
        RequestParams rqp = new RequestParams();
        rqp.put("token", SessionManager.getSessionId());
        rqp.put("content", feedbackInput.getEditableText().toString());
        rqp.put("topic", "");
        JSONArray photoList = new JSONArray();
        rqp.put("email", contactInfoView.getText().toString().trim());
        StringBuffer images = new StringBuffer();
        if (imageList.size() > 0) {
            // For example, with slots 1 and 3 filled, the fields file1 and file3 carry the files
            // and images becomes "file1,file3,". The order follows HashMap iteration, not slot
            // order.
            for (String key : imageList.keySet()) {
                File file = new File(imageList.get(key));
                // Each stored path goes through compressBitmapFileForUpload before the same File
                // object is attached.
                BitmapUtil.compressBitmapFileForUpload(file);
                try {
                    JSONObject image = new JSONObject();
                    image.put("filename", key);
                    photoList.put(image);
                    rqp.put(key, file);
                    images.append(key).append(",");
                } catch (Exception e) {
                    // A failure on one image is only logged, and the loop goes on with the rest.
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("screen_shots",images.toString());
        // Comma-separated list of attached file keys, without the trailing comma
        if (!CommonUtil.empty(images.toString())) {
            // Continuing the example, "file1,file3," becomes "file1,file3". When no image is
            // attached, the else branch sends an empty value.
            rqp.put("screen_shots", images.toString().substring(0, images.toString().length() - 1));
        }else rqp.put("screen_shots", "");
        NetworkService.getInstance().submitRequest("settings/feed_back", rqp, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // On success the spinner started in onClick is stopped and the screen closes.
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                ToastUtil.showLong(R.string.feedback_sent);
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(JSONObject json) {
                // On failure the spinner is hidden and the screen stays open.
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                ToastUtil.showLong(R.string.feedback_sent_fail);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Shows the raw character count of the feedback text, so "hello" displays 5.
        feedbackCountView.setText(Integer.valueOf(editable.length()).toString());
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rightbtn:
                // Feedback text is checked first and contact info second, so only the first
                // missing field is reported. The spinner starts here and is stopped by the request
                // callbacks.
                if (!CommonUtil.empty(feedbackInput.getText().toString())) {
                    if (!CommonUtil.empty(contactInfoView.getText().toString())) {

                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        submitFeedback();
                    } else {
                        ToastUtil.showShort(R.string.email_empty);
                    }
                } else {
                    ToastUtil.showShort(R.string.feedback_empty);
                }
                break;
            case R.id.feedback_image_take_1:
                // Tapping slot 1 targets imageView1 and queues frame 2 to appear once an image is
                // placed.
                curImageIndex = 1;
                curImageView = imageView1;
                nextImageView = imageFrame2;
                showPhotoMenu();
                break;
            case R.id.feedback_image_take_2:
                curImageIndex = 2;
                curImageView = imageView2;
                nextImageView = imageFrame3;
                showPhotoMenu();
                break;
            case R.id.feedback_image_take_3:
                curImageIndex = 3;
                curImageView = imageView3;
                nextImageView = null;
                showPhotoMenu();
                break;
            // These ids come from the popup layout and reach this switch only through
            // showPhotoMenu.
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
        }
    }

    /**
     * @param key: field name of the image to remove
     */
    private void Remove(String key) {

        // The scan removes the entry whose key equals the given one. A key that is absent leaves
        // the map unchanged. Removing through the iterator avoids a
        // ConcurrentModificationException during the loop.
        Iterator<Map.Entry<String, String>> iterator = imageList.entrySet().iterator();
        while (iterator.hasNext()) {

            String listkey = iterator.next().getKey();
            if (listkey.equals(key)) {

                System.out.println("delete this: " + listkey + " = " + listkey);
                iterator.remove();
            }
        }
    }

    /**
     * Loads the image into curImageView and stores the path under "file" plus the index, so index
     * 2 gives "file2". It then swaps that slot's take button for its delete button.
     */
    private void showImage(String string) {
        Log.d("showImage", "showImage: " + string);
        GlideUtils.setImagView(curImageView, string, this);
        imageList.put("file" + curImageIndex, string);
        if (null != nextImageView) {
            nextImageView.setVisibility(View.VISIBLE);
        }
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_take_1).setVisibility(View.GONE);
                imageDel1.setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.feedback_image_take_2).setVisibility(View.GONE);
                imageDel2.setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.feedback_image_take_3).setVisibility(View.GONE);
                imageDel3.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void HideImage() {

        // Resource id 0 clears the drawable, and the switch then shows the take button again in
        // place of the delete button.
        curImageView.setImageResource(0);
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_take_1).setVisibility(View.VISIBLE);
                imageDel1.setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.feedback_image_take_2).setVisibility(View.VISIBLE);
                imageDel2.setVisibility(View.GONE);
                break;
            case 3:

                findViewById(R.id.feedback_image_take_3).setVisibility(View.VISIBLE);
                imageDel3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the system back key reaches this method. The header back button calls finish directly
     * and skips the uid step below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
