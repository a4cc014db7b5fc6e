package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

import java.util.ArrayList;

/**
 * The user's own page, opened from the avatar in Search, Like and Chat. It shows the stored
 * avatar, nickname and VIP state and leads to the screens nothing else opens: profile editing
 * (which also reaches the voice intro), photos, VIP, block list and settings.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView vipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initTitleBar(R.string.user_title);
        avatarView = findViewById(R.id.user_avatar);
        nameView = findViewById(R.id.user_name);
        vipView = findViewById(R.id.user_vip);

        // The avatar and the photos row open the same viewer.
        avatarView.setOnClickListener(this);
        findViewById(R.id.user_edit_profile).setOnClickListener(this);
        findViewById(R.id.user_photos).setOnClickListener(this);
        findViewById(R.id.user_vip_upgrade).setOnClickListener(this);
        findViewById(R.id.user_block_list).setOnClickListener(this);
        findViewById(R.id.user_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so edits, a new avatar or a purchase show on return.
        String uid = PreferenceUtil.getSharedPreference("user_id");
        GlideUtils.setHeadImagView(avatarView,
                PhotoUtils.getBigImageUrl(PreferenceUtil.getSharedPreference("avatar"), 1, uid), this);
        nameView.setText(PreferenceUtil.getSharedPreference("nickname"));
        // Only 1 counts as VIP; any other value, unset included, shows no membership.
        boolean vip = PreferenceUtil.getIntPreference("vip_status") == 1;
        vipView.setText(vip ? R.string.user_vip_member : R.string.user_vip_none);
        vipView.setTextColor(getResources().getColor(vip ? R.color.redFD3438 : R.color.c807E7E));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_edit_profile:
                startNextActivity(this, EditMyProfileActivity.class);
                break;
            case R.id.user_avatar:
            case R.id.user_photos:
                openPhotos();
                break;
            case R.id.user_vip_upgrade:
                CommonUtil.showVipDialog(this, 0);
                break;
            case R.id.user_block_list:
                startNextActivity(this, BlockListActivity.class);
                break;
            case R.id.user_setting:
                startNextActivity(this, SettingActivity.class);
                break;
        }
    }

    /**
     * Shows the stored photos (avatar first, then the album; an empty slot means no avatar) in the
     * photo viewer, read only.
     */
    private void openPhotos() {
        ArrayList<String> photos = new ArrayList<>();
        // Empty entries are skipped, so when there is no avatar the album's first photo is the
        // viewer's first page.
        for (String photo : PreferenceUtil.getPhotoList("photos")) {
            if (!CommonUtil.empty(photo)) {
                photos.add(photo);
            }
        }
        // Nothing to show: a toast, and the viewer is not opened.
        if (photos.isEmpty()) {
            ToastUtil.showShort(getString(R.string.user_no_photos));
            return;
        }
        // Opens at index 0 with no shared-element views, so the viewer has no transition source.
        CommonUtil.openPhotoBrowser(this, PreferenceUtil.getSharedPreference("user_id"), 0,
                new ArrayList<View>(), photos, PhotoUtils.AVATAR, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
