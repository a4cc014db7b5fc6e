/*
 * Collects a report about another user, whose id arrives as the "uid" intent extra, and posts it
 * to the server's "report" endpoint. The user writes a reason, whose length is shown live, and
 * picks one of four report types from a grid. The user may also attach up to three cropped images
 * and give an email. Tapping an image slot stores that slot's index, image view and next frame in
 * fields and opens a camera or gallery popup. The picker result later reads those fields in
 * showImage to fill the slot and record its path in imageList. The grid adapter copies the chosen
 * label into type when it redraws the selected cell, and submit checks both reason and type before
 * calling report.
 */
package com.pelvolia.xdate.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.MyGridView;
import com.pelvolia.xdate.DialogUtils.DialogSpamOk;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.AnimationProxy;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.Utils.photo.ImageLoaderHelper;
import com.pelvolia.xdate.network.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText feedbackInput;
    ImageView cancel;
    RelativeLayout re;
    FontTextView submitbtn;
    PopupWindow mPopupWindow;
    LottieAnimationView load;
    private EditText contactInfoView;
    private TextView feedbackCountView;
    private ImagePicker imagePicker;
    private View line;
    private View imageFrame1;
    private View imageFrame2;
    private View imageFrame3;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private View nextImageView;
    private ImageView imageDel1;
    private ImageView imageDel2;
    private ImageView imageDel3;
    private ImageView curImageView;
    MyGridView gridview;
    /**
     * curImageIndex, curImageView and nextImageView describe the slot being filled. The take and
     * delete clicks set them, and showImage and HideImage read them later, so they must be set
     * before the picker opens.
     */
    private int curImageIndex = 0;
    /**
     * Maps slot keys "file1" to "file3" to local image paths. The keys are also the multipart
     * field names and the entries of the photo list sent in report.
     */
    private Map<String, String> imageList = new HashMap<>();
    private GridViewAdapter adapter;
    private List<String> mData = new ArrayList<>();
    /**
     * Report type label. It stays empty until the adapter binds the selected cell, and submit
     * refuses to send while it is empty.
     */
    String type = "";
    /**
     * Regular font for the inputs and unselected grid cells; the bold one below styles the
     * selected cell.
     */
    private Typeface customFontnor = FontCache.getTypeface("Folks-Normal.ttf", this);
    Typeface customFont = FontCache.getTypeface("Folks-Bold.ttf", this);
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        UiViewHelper.setNavigationBarColor(this, Color.parseColor("#3D3D3D"));
        setContentView(R.layout.report_activity);
        // Id of the reported user, sent as report_uid.
        uid = getIntent().getStringExtra("uid");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the shared transition once the activity is closing.
        AnimationProxy.setNextActivityTransition(ReportActivity.this, 8);

    }

    private void initView() {
        imagePicker = new ImagePicker();
        // Cropping is turned on, and only the onCropImage callback in takePhotoPicker acts on a
        // picked image.
        imagePicker.setCropImage(true);


        submitbtn = findViewById(R.id.submitbtn);
        cancel = findViewById(R.id.cancel);
        load = findViewById(R.id.load);
        gridview = findViewById(R.id.gridview);
        line = findViewById(R.id.lines);
        re = findViewById(R.id.re);
        feedbackInput = findViewById(R.id.feedback_input);

        feedbackInput.setTypeface(customFontnor);
        feedbackInput.addTextChangedListener(this);
        feedbackCountView = findViewById(R.id.feedback_count);
        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);
        imageView1 = findViewById(R.id.feedback_image_1);
        imageView2 = findViewById(R.id.feedback_image_2);
        imageView3 = findViewById(R.id.feedback_image_3);
        imageDel1 = findViewById(R.id.feedback_image_del_1);
        imageDel2 = findViewById(R.id.feedback_image_del_2);
        imageDel3 = findViewById(R.id.feedback_image_del_3);
        contactInfoView = findViewById(R.id.feedback_contact_info);
        contactInfoView.setTypeface(customFontnor);
        // The three take buttons share onClick, which tells the slots apart by view id.
        findViewById(R.id.feedback_image_take_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_3).setOnClickListener(this);

        // Each delete button points the shared slot fields at its own slot and drops that slot's
        // key from imageList, so report no longer uploads it. It then restores the take button.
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


        cancel.setOnClickListener(this);
        submitbtn.setOnClickListener(this);

        // A tap only marks the position; type itself is written when the adapter redraws that
        // cell.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelected(position);
            }


        });


        // Cleared before filling so the grid holds exactly these four labels; the label text is
        // what gets sent as type.
        mData.clear();
        mData.add("Obscenity or eroticism");
        mData.add("Abuse or threat");
        mData.add("Spam or scam");
        mData.add("Other");
        adapter = new GridViewAdapter(this, mData);
        gridview.setAdapter(adapter);


    }

    /**
     * Opens the camera when index is 1 and the gallery chooser for any other value. The callback
     * turns the cropped result into a file path and fills the slot described by the shared slot
     * fields.
     */
    private void takePhotoPicker(int index) {
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onCropImage(final Uri resultUri) {
                String path = GalleryUtil.getPath(ReportActivity.this, resultUri);
                showImage(path);
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Asks for a square crop (aspect 5:5) with a requested output of 800 by 800, a
                // rectangular frame, no guidelines and no multi-touch.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE).setRequestedSize(800, 800).setAspectRatio(5, 5);
            }

            @Override
            public void onPickImage(Uri mCropImageUri) {

            }
        };

        if (index == 1) {
            imagePicker.startCamera(ReportActivity.this, callback);
        } else {
            imagePicker.startChooser(ReportActivity.this, callback);
        }

    }

    /**
     * Shows a take, choose or cancel sheet at the bottom of the root layout, and each choice
     * dismisses the sheet after starting the picker.
     */
    private void showPopup(View view) {
        //使用PopupWindow弹出选图窗口
        View popView = LayoutInflater.from(this).inflate(R.layout.popmenu_photo_option, null);
        FontTextView take = popView.findViewById(R.id.photo_options_take);
        FontTextView choose = popView.findViewById(R.id.photo_options_choose);
        FontTextView cancel = popView.findViewById(R.id.cancel);


        // A new popup is made on each call and kept in mPopupWindow, so the cancel and submit
        // handlers can dismiss the latest one.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoPicker(1);
                mPopupWindow.dismiss();
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoPicker(2);
                mPopupWindow.dismiss();
            }
        });

        // Returning false lets every touch reach the popup's own views as usual.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //返回坐标数组
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        //设置窗口显示位置
        mPopupWindow.showAtLocation(re, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current character count; typing "spam", for example, leaves "4".
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the picker finish its camera, gallery and crop steps and fire
        // its callback; without it showImage never runs.
        imagePicker.onActivityResult(ReportActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can carry on after its permission prompts.
        imagePicker.onRequestPermissionsResult(ReportActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_image_take_1:
                curImageIndex = 1;
                curImageView = imageView1;
                // Filling slot 1 reveals frame 2 in showImage, and slot 2 reveals frame 3. Slot 3
                // has no next frame, so its value is null.
                nextImageView = imageFrame2;
                showPopup(line);
                break;
            case R.id.feedback_image_take_2:
                curImageIndex = 2;
                curImageView = imageView2;
                nextImageView = imageFrame3;
                showPopup(line);
                break;
            case R.id.feedback_image_take_3:
                curImageIndex = 3;
                curImageView = imageView3;
                nextImageView = null;
                showPopup(line);
                break;

            // Closes any open popup before finishing the screen.
            case R.id.cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                finish();
                break;
            case R.id.submitbtn:

                // Reason is checked first, then type, and the loader starts only when both are
                // present. The popup is closed in every case.
                if (!CommonUtil.empty(feedbackInput.getText().toString())) {
                    if (!CommonUtil.empty(type)) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        report();
                    } else {
                        ToastUtil.showShort("Pls choose report type!");
                    }
                } else {
                    ToastUtil.showShort(R.string.reason_empty);
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Locks both inputs, then builds a multipart request with the session token, the reported uid,
     * type, reason, each image under its slot key, a comma-joined list of photo keys and the
     * contact email. The loader is stopped on success or failure.
     */
    private void report() {
        feedbackInput.setFocusable(false);
        contactInfoView.setFocusable(false);
        feedbackInput.setEnabled(false);
        contactInfoView.setEnabled(false);
        RequestParams param = new RequestParams();
        param.put("token", SessionManager.getSessionId());
        param.put("report_uid", uid);
        param.put("type", type);
        param.put("content", feedbackInput.getText().toString());
        JSONArray array = new JSONArray();
        StringBuffer list = new StringBuffer();
        if (imageList.size() > 0) {
            for (Map.Entry<String, String> entry : imageList.entrySet()) {
                String filename = entry.getKey();
                File file = new File(imageList.get(filename));
                // Each image file is compressed before it is attached to the request.
                BitmapUtil.compressBitmapFileForUpload(file);
                try {
                    JSONObject photo = new JSONObject();
                    photo.put("filename", filename);
                    array.put(photo);
                    param.put(filename, file);
                    list.append(filename);
                    list.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }

        Log.d("photo", list.toString());
        if (!CommonUtil.empty(list.toString())) {
            // Drops the trailing comma: keys file1 and file3 build "file1,file3," and send
            // "file1,file3". The key order follows HashMap iteration, not slot order.
            param.put("photo", list.toString().substring(0, list.toString().length() - 1));
        } else {
            // With no images the photo field is still sent, as an empty value.
            param.put("photo", "");
        }
        param.put("email", contactInfoView.getText().toString());


        NetworkService.getInstance().submitRequest("report", param, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                // A successful reply opens the confirmation dialog.
                showDialog();
            }

            @Override
            public void onFail(JSONObject error) {
                ToastUtil.showShort("failed!");
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }
        });
    }

    /**
     * Builds a confirmation dialog that the back key and outside touches cannot close.
     */
    public void showDialog() {
        DialogSpamOk dialog = new DialogSpamOk(this);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Removes key str from imageList when it is present and leaves the map unchanged otherwise.
     * The first pass finds a matching key, and the second confirms it is in the map before
     * removal.
     */
    private void Remove(String str) {
        int flag = 0;
        String tmp = "";
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String tmp1 = entry.getKey();
            if (tmp1.equals(str)) {
                tmp = tmp1;
            }
        }
        for (Map.Entry<String, String> entry : imageList.entrySet()) {
            String tmps = entry.getKey();
            if (tmps.equals(tmp)) {
                flag = 1;
                System.out.println("delete this: " + tmp + " = " + tmps);
            }
        }
        if (flag == 1) {
            imageList.remove(str);
        }
    }

    /**
     * Returns the current slot to empty by clearing its image and swapping the delete button back
     * for the take button. The slot's frame stays visible and curImageIndex is unchanged.
     */
    private void HideImage() {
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


    private void showImage(String path) {
        // Shows the picked image in the current slot and stores its path. Picking again into a
        // slot overwrites its entry, so each slot holds at most one image.
        ImageLoaderHelper.showRoundCornerImage(this, FileUtils.getFilePath(path), curImageView, 0, R.drawable.empty_image_nc, true);
        imageList.put("file" + curImageIndex, path);
        if (nextImageView != null) {
            nextImageView.setVisibility(View.VISIBLE);
        }
        // Hides the slot's take button and shows its delete button, the reverse of HideImage.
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

    /**
     * Grid adapter for the report type labels. It tracks one selected position and gives that cell
     * the bold font, a highlight color and its own background.
     */
    public class GridViewAdapter extends BaseAdapter {
        private List<String> mDatas = new ArrayList<>();
        private Context mContext;
        /**
         * -1 means nothing is selected, so type stays empty until a cell is tapped.
         */
        private int mSelect = -1;


        public GridViewAdapter(Context context, List<String> datas) {
            mContext = context;
            this.mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        // 定义选中方法
        public void changeSelected(int positon) { // 刷新方法
            // Tapping the selected cell again does nothing, while a new position triggers a redraw
            // so getView restyles the cells and updates type.
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            String str = mDatas.get(position);
            // Reuses recycled rows through the ViewHolder tag and inflates only when no row is
            // passed in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.reason_item, null);
                viewHolder.text = convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(str);
            // 设置选中状态
            if (mSelect == position) {
                // Binding the selected cell copies its label into the activity's type field.
                type = viewHolder.text.getText().toString();
                viewHolder.text.setTypeface(customFont);
                viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
                viewHolder.text.setBackgroundResource(R.drawable.layout_graline);
            } else {
                viewHolder.text.setTypeface(customFontnor);
                viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.FF4D4D4D));
                viewHolder.text.setBackgroundResource(R.drawable.layoutgra);
            }
            return convertView;
        }


        class ViewHolder {
            private FontTextView text;

        }
    }
}
