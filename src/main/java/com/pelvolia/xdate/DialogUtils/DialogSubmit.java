/*
 * Shows a bottom-anchored dialog for reporting another user. The user picks a reason from a grid,
 * writes a description, may attach up to three photos from the camera or gallery, and may give
 * contact details. Submitting sends everything as a "report" request through NetworkService. The
 * slot buttons set curImageIndex, curImageView and nextImageView first, and the later photo result
 * or delete action reads them. imageList holds the attached files by slot key. The reason in type
 * is written by the grid adapter, and the loading animation belongs to the caller.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Base.OnActivityResultCallback;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.MyGridView;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.BitmapUtil;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.GalleryUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.ImageLoaderHelper;
import com.pelvolia.xdate.Utils.photo.PhotoManager;
import com.pelvolia.xdate.network.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSubmit extends Dialog implements TextWatcher, View.OnClickListener, OnActivityResultCallback {

    ImageView cancel;
    FontTextView submitbtn;
    LottieAnimationView load;
    MyGridView gridview;
    private GridViewAdapter adapter;
    private View imageFrame1;
    private View imageFrame2;
    private View imageFrame3;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageDel1;
    private ImageView imageDel2;
    private ImageView imageDel3;
    private View line;
    private EditText feedbackInput;
    private TextView feedbackCountView;
    private EditText contactInfoView;
    private ImageView curImageView;
    /**
     * Frame revealed once the current slot gets a photo, so slots open one at a time; it is null
     * when slot 3 is the target.
     */
    private View nextImageView;
    /**
     * Slot (1 to 3) that the next photo result or delete acts on; it stays 0 until a slot button
     * or delete button is pressed.
     */
    private int curImageIndex = 0;
    String uid;
    /**
     * Reason text chosen in the grid; submit refuses to send while it is empty.
     */
    String type = "";
    private RelativeLayout re;
    /**
     * Maps slot keys "file1" to "file3" to local file paths; report() uses each key both as the
     * upload part name and as an entry in the "photo" list.
     */
    private Map<String, String> imageList = new HashMap<>();
    /**
     * Field initializers run after the Dialog constructor, so getContext() already returns a
     * usable context here.
     */
    private Typeface customFontnor = FontCache.getTypeface("Folks-Normal.ttf", getContext());
    Typeface customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());
    PopupWindow mPopupWindow;
    /**
     * Activity that hosts the photo popup, the camera and gallery requests and the confirmation
     * dialog shown after a successful report.
     */
    private BaseActivity contexts;

    /**
     * The load view is owned by the caller; this dialog only shows it on submit and hides it when
     * the request ends.
     */
    public DialogSubmit(BaseActivity context, String uid, LottieAnimationView load) {
        super(context, R.style.dialogdel);
        contexts = context;
        this.uid = uid;
        this.load = load;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitdialog);
        initWindow();
        submitbtn = findViewById(R.id.submitbtn);
        cancel = findViewById(R.id.cancel);
        gridview = findViewById(R.id.gridview);
        line = findViewById(R.id.lines);
        re=findViewById(R.id.re);
        feedbackInput = findViewById(R.id.feedback_input);
        feedbackInput.setTypeface(customFontnor);
        // The dialog itself is the TextWatcher, which keeps the character counter in step with the
        // description.
        feedbackInput.addTextChangedListener(this);
        feedbackCountView =  findViewById(R.id.feedback_count);
        imageFrame1 =findViewById(R.id.feedback_image_1_fr);
        imageFrame2 =findViewById(R.id.feedback_image_2_fr);
        imageFrame3 =findViewById(R.id.feedback_image_3_fr);
        imageView1 =  findViewById(R.id.feedback_image_1);
        imageView2 =  findViewById(R.id.feedback_image_2);
        imageView3 =  findViewById(R.id.feedback_image_3);
        imageDel1 =  findViewById(R.id.feedback_image_del_1);
        imageDel2 =  findViewById(R.id.feedback_image_del_2);
        imageDel3 =  findViewById(R.id.feedback_image_del_3);
        contactInfoView = findViewById(R.id.feedback_contact_info);
        contactInfoView.setTypeface(customFontnor);
        findViewById(R.id.feedback_image_take_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_3).setOnClickListener(this);
        // Each delete button sets the slot and view before calling Remove and HideImage, because
        // both act on that shared slot state.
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
        // Back and outside taps do nothing, so only the cancel and submit buttons close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(this);
        submitbtn.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelected(position);
            }
        });
        // Cleared before filling so that a second onCreate does not list the reasons twice; the
        // adapter keeps this same list rather than a copy.
        mData.clear();
        mData.add("Obscenity or eroticism");
        mData.add("Abuse or threat");
        mData.add("Spam or scam");
        mData.add("Other");
        adapter = new GridViewAdapter(contexts, mData);
        gridview.setAdapter(adapter);
    }

    private void takePhoto() {
        // Request code 1001 must match the camera branch in onActivityResult; passing this sends
        // the result back to this dialog.
        PhotoManager.getInstance().takePhoto(contexts, 1001, this);
    }

    private void selectPhoto() {

        // Request code 1002 must match the gallery branch in onActivityResult.
        PhotoManager.getInstance().selectPhoto(contexts, 1002, this);
    }

    /**
     * The popup is shown at the bottom of the window that holds re, whatever view is passed in.
     */
    private void showPopup(View v) {
        View view = LayoutInflater.from(contexts).inflate(R.layout.popmenu_photo_option, null);
        initPopouWindow(view);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        mPopupWindow.showAtLocation(re, Gravity.BOTTOM
                , 0, 0);

    }

    private void initPopouWindow(View view) {
        //创建popouWindow对象
        FontTextView take, choose, cancel;

        // A new popup is built on every call; the focusable flag given here is turned off again by
        // setFocusable(false) below.
        mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(false);

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        cancel = view.findViewById(R.id.cancel);
        take = view.findViewById(R.id.photo_options_take);
        choose = view.findViewById(R.id.photo_options_choose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                mPopupWindow.dismiss();
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                // The photo popup is dismissed too, so it does not stay on screen after the dialog
                // closes.
                if(mPopupWindow!=null)mPopupWindow.dismiss();
                break;
            case R.id.submitbtn:
                // Checks run in order: the description must be non-empty first, then a reason must
                // be chosen; either failure shows a toast and keeps the dialog open.
                if (!CommonUtil.empty(feedbackInput.getText().toString())) {
                    if (!CommonUtil.empty(type)) {
                        load.setVisibility(View.VISIBLE);
                        load.playAnimation();
                        // report() only starts the request, so the dialog closes at once; the
                        // callback later uses load and contexts, which belong to the caller's
                        // activity.
                        report();
                        dismiss();
                    } else {
                        ToastUtil.showShort("Pls choose report type!");
                    }
                } else {
                    ToastUtil.showShort(R.string.reason_empty);
                }
                if(mPopupWindow!=null)mPopupWindow.dismiss();
                break;
            case R.id.feedback_image_take_1:
                // Each take button records the slot, its image view and the frame to reveal next,
                // which showImage reads once the photo comes back.
                curImageIndex = 1;
                curImageView = imageView1;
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
        }
    }

    /**
     * Inputs are disabled first so the text cannot change while the request is being built and
     * sent.
     */
    private void report() {
        feedbackInput.setFocusable(false);
        contactInfoView.setFocusable(false);
        feedbackInput.setEnabled(false);
        contactInfoView.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("report_uid", uid);
        params.put("type", type);
        params.put("content", feedbackInput.getText().toString());
        String photoName;
        JSONArray array = new JSONArray();
        StringBuffer sb=new StringBuffer();
        // Each attached file is compressed and added as a multipart part named by its slot key,
        // and the key is collected for the "photo" list.
        if (imageList.size() > 0) {
            for (String key : imageList.keySet()) {
                photoName = key;
                File file = new File(imageList.get(key));
                // Compresses the file before it is attached: the camera's file or a copy of the
                // gallery's picture.
                BitmapUtil.compressBitmapFileForUpload(file);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("filename", photoName);
                    array.put(obj);
                    params.put(photoName, file);
                    sb.append(photoName);
                    sb.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("photo",sb.toString());
        // The trailing comma is cut off: "file1,file3," becomes "file1,file3". The order follows
        // HashMap iteration, not slot number, and with no photos the value is "".
        if(!CommonUtil.empty(sb.toString())){
            params.put("photo",sb.toString().substring(0,sb.toString().length()-1));
        }else {
            params.put("photo","");
        }
        params.put("email", contactInfoView.getText().toString());
        NetworkService.getInstance().submitRequest("report", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Success hides the caller's loading animation and then shows the confirmation
                // dialog on the hosting activity.
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                showDialog();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(JSONObject response) {
                // Failure only shows a toast and stops the animation; the report dialog is already
                // gone, so the text is not kept.
                ToastUtil.showShort("failed!");
                load.setVisibility(View.GONE);

                load.pauseAnimation();
            }
        });
    }

    public void showDialog() {
        DialogSpamOk aa = new DialogSpamOk(contexts);
        if (aa.isShowing()) {
            aa.dismiss();
        } else {
            // The confirmation can be closed with back or an outside tap, unlike this dialog.
            aa.setCancelable(true);
            aa.setCanceledOnTouchOutside(true);
            aa.show();
        }
    }

    private void initWindow() {
        Window window = getWindow();
        // Removes the decor padding and sets full width, content height and bottom gravity, so the
        // dialog sits as a sheet along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current character count of the description, for example "12" after twelve
        // characters.
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery leaves the slot as it was.
        if (resultCode != Activity.RESULT_OK) return;
        // Both branches rely on curImageIndex, curImageView and nextImageView set when the slot
        // button was pressed.
        switch (requestCode) {
            case 1001: {
                // Each capture gets a new file name (PhotoManager.getTakePhotoUri), so every slot
                // keeps its own photo.
                File file = FileUtils.getFile(PhotoManager.PHOTO_FILE_NAME, contexts);
                // The captured file is rotated in place before it is shown and later uploaded.
                BitmapUtil.rotateBitmapFile(file);
                String photoPath = file.getPath();
                showImage(photoPath);
            }
            break;

            case 1002: {
                // A copy, as report() compresses the attached file in place.
                String photoPath = GalleryUtil.copyToCache(contexts, data.getData());
                showImage(photoPath);
            }
            break;
        }
    }

    /**
     * Removes the entry whose key equals the given slot key, such as "file2"; nothing changes if
     * that slot has no photo.
     */
    private void Remove(String string) {

        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            String k = it.next().getKey();
            if (k.equals(string)) {
                System.out.println("delete this: " + k + " = " +k);
                it.remove();
            }
        }

    }

    /**
     * Clears the current slot's image and swaps its delete button back to the take button; frames
     * already opened stay visible.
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

    /**
     * Loads the photo into the current slot, records it, opens the next frame and swaps the take
     * button for the delete button.
     */
    private void showImage(String path) {
        ImageLoaderHelper.showRoundCornerImage(contexts, FileUtils.getFilePath(path), curImageView, 0,
                R.drawable.empty_image_nc, true);
        // Slot 2 stores under "file2"; a second photo for the same slot replaces the earlier path.
        imageList.put("file" + curImageIndex, path);
        if (nextImageView != null) {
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

    /**
     * Grid of report reasons with at most one selected row; drawing the selected row also writes
     * its text into the dialog's type field.
     */
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mDatas = new ArrayList<>();
        /**
         * -1 means no reason is selected yet.
         */
        private int mSelect = -1;

        public GridViewAdapter(Context mContext, List<String> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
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

        public void changeSelected(int positon) {
            // Tapping the row that is already selected does nothing, so a selection cannot be
            // cleared by tapping again.
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String reason = (String) mDatas.get(position);
            // Rows are reused through the ViewHolder kept in the view's tag, so only new rows are
            // inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.reason_item, null);
                holder.text = (FontTextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.text.setText(reason);
            if (mSelect == position) {
                // This is the only place type is set: it takes the selected row's text when that
                // row is drawn, after changeSelected asks the grid to redraw.
                type=holder.text.getText().toString();
                holder.text.setTypeface(customFont);
                holder.text.setTextColor(mContext.getResources().getColor(R.color.redFD3438));
                holder.text.setBackgroundResource(R.drawable.layout_graline);
            } else {
                // Reused rows must be reset to the unselected style, or an earlier selection's
                // look would remain.
                holder.text.setTypeface(customFontnor);
                holder.text.setTextColor(mContext.getResources().getColor(R.color.FF4D4D4D));
                holder.text.setBackgroundResource(R.drawable.layoutgra);
            }
            return convertView;
        }
        class ViewHolder {
            private FontTextView text;
        }
    }

    /**
     * Reason labels shown by the grid, filled in onCreate.
     */
    private List<String> mData = new ArrayList<>();
}
