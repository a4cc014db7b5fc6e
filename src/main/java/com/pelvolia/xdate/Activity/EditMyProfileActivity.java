/*
 * Edits the signed-in user's profile in three tabs whose fragments are swapped in one container
 * frame, and pushes the result to the server. On creation it starts a "home/index" request and
 * builds the tabs; the request's reply overwrites many preference keys (nickname, birthday,
 * gender, labels, answers, location, badge counts, photos). Save reads those same preference keys
 * back, so preferences are the shared state between this screen and whatever edits them. Save
 * either uploads to "home/my_profile" and finishes on success, or opens the tag screen when gender
 * changed and no labels remain. The Lottie loader is shown for each request and hidden in its
 * callbacks.
 */
package com.pelvolia.xdate.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.AppManager;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Fragment.AnswerFragment;
import com.pelvolia.xdate.Fragment.BasicFragment;
import com.pelvolia.xdate.Fragment.LableFragment;
import com.pelvolia.xdate.Manager.PermissionManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.NetworkService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the tab listener, so tab changes drive which fragment is visible.
 */
public class EditMyProfileActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener {
    /**
     * Gender read from preferences in onCreate, before the server reply can overwrite that key;
     * Save compares it with the current value to see whether gender changed.
     */
    private int gender;

    private LinearLayout back;
    /**
     * Loading animation, made visible before each network call and hidden again in that call's
     * success or failure callback.
     */
    private LottieAnimationView load;
    private TabLayout mTablayout;
    private FontTextView title;
    private Fragment selectedFragment;
    /**
     * Insertion order decides the tab order. Each key is a localized tab title and also the tag
     * set on its tab, which is how the tab callbacks find their fragment.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<String, Fragment>();

    private String TAG = "EditMyProfileActivity";
    private Profile profileEdit;

    /**
     * setTransition runs before super.onCreate and setContentView because Window.requestFeature
     * has to be called before any content is added to the window.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_edit_myprofile);
        // The snapshot is taken here, before GetProfile's reply stores the server gender. A
        // positive server gender that differs from the cached one therefore counts as a change
        // when Save runs.
        gender = PreferenceUtil.getIntPreference("gender");

        load = findViewById(R.id.load);
        load.setVisibility(View.VISIBLE);
        load.playAnimation();
        // The request is asynchronous, so the tabs are built while it is still pending, and
        // fragments may appear before preferences hold the refreshed values.
        GetProfile();

        initTabs();
        checkAllNeedPermissions();

        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Applies one transition to enter, reenter, exit and return, so every direction animates the
     * same way.
     */
    protected void setTransition(final Transition transition) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setEnterTransition(transition);
        window.setReenterTransition(transition);
        window.setExitTransition(transition);
        window.setReturnTransition(transition);
    }

    protected void setTransition() {
        setTransition(new Fade());
    }

    /**
     * Builds the three fragments and one tab per map entry, and wires the back row to Save instead
     * of finishing the activity.
     */
    private void initTabs() {
        fragmentMap.put(getResources().getString(R.string.basic_info), new BasicFragment());
        fragmentMap.put(getResources().getString(R.string.answer), new AnswerFragment());
        fragmentMap.put(getResources().getString(R.string.lable), new LableFragment());
        back = (LinearLayout) findViewById(R.id.back);
        title = (FontTextView) findViewById(R.id.title);
        mTablayout = (TabLayout) findViewById(R.id.links_tabs);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Save();
            }
        });
        title.setText("My profile");

        mTablayout.setTabMode(TabLayout.MODE_FIXED);
        // The listener is attached before any tab is added, so selecting the first tab below
        // already fires onTabSelected and shows its fragment.
        mTablayout.setOnTabSelectedListener(this);
        int pos = 1;
        // pos is 1 only on the first key, so only the basic-info tab is added as selected and the
        // other two start unselected.
        for (final String key : fragmentMap.keySet()) {
            addTab(key, pos == 1);
            pos++;
        }

    }

    /**
     * Save never finishes the activity itself. On the upload path the activity closes only after
     * the server accepts the profile; on the dialog path it stays open beneath the tag screen.
     */
    private void Save()   //////保存
    {
        // Prompts only when both hold: the stored gender differs from the snapshot and the stored
        // labels are empty. In every other case the profile is uploaded directly.
        if ((gender != PreferenceUtil.getIntPreference("gender")) && CommonUtil.empty(PreferenceUtil.getSharedPreference("labels"))) {
            DialogUtil.ShowTagChange(this, new DialogUtil.TypeCallback() {
                @Override
                public void noticeType(int type) {
                    // Only choice 0 acts. It resyncs the snapshot, so a second Save with the same
                    // gender goes straight to upload, clears the labels and the "ProfileDate"
                    // list, and opens MyTagsActivity. Any other choice leaves everything as it
                    // was.
                    if (type == 0) {
                        gender = PreferenceUtil.getIntPreference("gender");
                        ArrayList<String> LablelList = new ArrayList<String>();
                        List<GridViewInfo> ProfileLable = PreferenceUtil.getListSharedPreference("ProfileDate");
                        ProfileLable.clear();
                        PreferenceUtil.putListSharedPreference("ProfileDate", LablelList);
                        PreferenceUtil.putSharedPreference("labels", "");
                        Intent profile = new Intent(EditMyProfileActivity.this, MyTagsActivity.class);
                        startActivity(profile);
                    }
                }
            });
        } else {
            // The loader is started here and hidden by updateProfile's callbacks.
            load.setVisibility(View.VISIBLE);
            load.playAnimation();
            updateProfile();
        }
    }

    /**
     * Requests camera, storage, location, overlay and audio permissions under request code 901.
     */
    private void checkAllNeedPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.RECORD_AUDIO
        };

        // The flag is set right after the request, whatever the user answers, so the prompt
        // appears at most once while that preference keeps the value 1.
        if (MyApplication.getSharedPreferenceUtils().getIntData("permission_check_flag", "checked") != 1) {
            PermissionManager.checkAndRequestPermissions(this, permissions, 901);
            MyApplication.getSharedPreferenceUtils().updatePreference("permission_check_flag", "checked", 1);
        }
    }

    /**
     * Does not call super, so back never closes the screen directly. It sends a message for the
     * stored uid when there is one, then runs Save.
     */
    public void onBackPressed() {
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
        Save();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs Save only on the first down event of the back key; repeat events while the key is
        // held are ignored. The method returns false for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Save();
        }
        return false;

    }

    /**
     * The tab's tag is the map key, so onTabSelected and onTabUnselected can look up the matching
     * fragment.
     */
    private void addTab(final String tab, boolean isselected) {
        final TabLayout.Tab mTab = mTablayout.newTab();
        mTab.setCustomView(getTabTitleView(tab));
        mTab.setTag(tab);

        // Clears the tab view's own background so only the custom view's styling shows.
        mTab.view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mTablayout.addTab(mTab, isselected);
    }

    protected View getTabTitleView(String title) {
        // Inflated without a parent, so layout params from the tab XML root are not applied until
        // TabLayout attaches it.
        final View tabSelectView = LayoutInflater.from(this).inflate(R.layout.layout_links_tab_view, null);
        final TextView titleView = (TextView) tabSelectView.findViewById(R.id.links_tab_title);
        titleView.setText(title);
        return (tabSelectView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Selected look: indicator visible, bold font and red title, then the matching fragment is
     * shown.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setVisibility(View.VISIBLE);
        ((FontTextView) view.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Bold");
        ((FontTextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.redFD3438));
        showSelectedFragment((String) tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Reverses the selected look and hides the fragment, so exactly one fragment is visible after
     * each tab switch.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setVisibility(View.GONE);
        ((FontTextView) view.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Normal");
        ((FontTextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.c1A1919));
        hideFragment((String) tab.getTag());
    }

    /**
     * The first visit adds the fragment to the frame and later visits only show it again.
     * Fragments are hidden rather than removed, so each keeps its views and state between tab
     * switches.
     */
    protected void showSelectedFragment(final String tag) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        selectedFragment = fragmentMap.get(tag);
        if (!fm.getFragments().contains(selectedFragment)) {
            ft.add(R.id.links_content_frame, selectedFragment);
        } else {
            ft.show(selectedFragment);
        }
        ft.commit();
    }

    /**
     * Hides only a fragment the manager already holds. The transaction is committed either way,
     * even when it is empty.
     */
    protected void hideFragment(final String tag) {
        final Fragment fragment = fragmentMap.get(tag);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments().contains(fragment)) {
            ft.hide(fragment);
        }
        ft.commit();
    }

    /**
     * Builds the upload from preferences rather than from fragment fields, so anything a tab edits
     * must already be stored there.
     */
    private void updateProfile() {  ///Upload information

        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("nickname", PreferenceUtil.getSharedPreference("nickname"));
        params.put("birthday", PreferenceUtil.getSharedPreference("birthday"));
        // Gender is sent as a decimal string, for example 2 becomes "2".
        params.put("gender", "" + PreferenceUtil.getIntPreference("gender"));
        params.put("labels", PreferenceUtil.getSharedPreference("labels"));
        // push_set mirrors the system notification setting for this app at save time: "1" when
        // notifications are enabled, "0" when they are not.
        params.put("push_set", notificationEnabled ? "1" : "0");

        // Optional fields are sent only when set: strings only when non-empty, and body and
        // orientation only when greater than 0, so a 0 is never uploaded.
        String height = PreferenceUtil.getSharedPreference("height");
        if (!CommonUtil.empty(height)) {
            params.put("height", PreferenceUtil.getSharedPreference("height"));
        }
        int body = PreferenceUtil.getIntPreference("body");
        if (body > 0) {
            params.put("body", PreferenceUtil.getIntPreference("body"));
        }
        int orientation = PreferenceUtil.getIntPreference("orientation");
        if (orientation > 0) {
            params.put("orientation", PreferenceUtil.getIntPreference("orientation"));
        }

        String country = PreferenceUtil.getSharedPreference("country");
        if (!CommonUtil.empty(country)) {
            params.put("country", PreferenceUtil.getSharedPreference("country"));
        }
        String state = PreferenceUtil.getSharedPreference("state");
        if (!CommonUtil.empty(state)) {
            params.put("state", PreferenceUtil.getSharedPreference("state"));
        }
        String city = PreferenceUtil.getSharedPreference("city");
        // Unlike country and state, city is always sent, as an empty string when nothing is
        // stored.
        if (!CommonUtil.empty(city)) {
            params.put("city", PreferenceUtil.getSharedPreference("city"));
        } else {
            params.put("city", "");
        }

        // The stored "answerlist" string goes out under the parameter name "answers".
        String answerlist = PreferenceUtil.getSharedPreference("answerlist");
        if (!CommonUtil.empty(answerlist)) {
            params.put("answers", PreferenceUtil.getSharedPreference("answerlist"));
        }

        // On failure the loader is hidden and the screen stays open so Save can be retried. On
        // success the activity finishes, which is the only way the shown code closes it.
        NetworkService.getInstance().submitRequest(this, "home/my_profile", params, new NetworkService.OnJsonHttpResponseCallBack() {
            public void onFail(JSONObject json) {
                UiViewHelper.showErrorMessage("upload profile", "upload failed", json);
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            public void onSuccess(JSONObject json) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                finish();
            }

            public void onCancel() {
            }
        });

    }

    private void GetProfile() {
        // Keeps a clone of the cached profile in profileEdit before the request starts.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());

        NetworkService.getInstance().submitRequest(this, "home/index", params, new NetworkService.OnJsonHttpResponseCallBack() {
            public void onFail(JSONObject json) {
                UiViewHelper.showErrorMessage("Get profile", "load failed", json);
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            public void onSuccess(JSONObject json) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();

                // Reset on every successful load, before the user object is checked.
                MyApplication.getanswer = 0;
                final JSONObject profile = json.optJSONObject("user");

                if (!CommonUtil.empty(profile)) {
                    // vip_status defaults to 0 when missing; it is stored both in the saved
                    // Profile model and in preferences.
                    int vipStatus = profile.optInt("vip_status", 0);
                    saveUserProfile(profile, vipStatus);
                    PreferenceUtil.putIntPreference("vip_status", vipStatus);
                    UserInfoHolder.getInstance().getBadge().initData(profile.optJSONObject("badge"));

                    String nickname = profile.optString("nickname");
                    String userId = profile.optString("user_id");
                    String im = profile.optString("im");
                    int gender = profile.optInt("gender");
                    String birthday = profile.optString("birthday");
                    String labels = profile.optString("labels");
                    String answers = profile.optString("answers");

                    String voice_intro = profile.optString("voice_intro");
                    String height = profile.optString("height");
                    int voice_time = profile.optInt("voice_time");
                    int orientation = profile.optInt("orientation");
                    String phone = profile.optString("phone");
                    String country_code = profile.optString("country_code");
                    PreferenceUtil.putSharedPreference("phone", phone);
                    PreferenceUtil.putSharedPreference("country_code", country_code);

                    PreferenceUtil.putSharedPreference("voice_intro", voice_intro);
                    PreferenceUtil.putIntPreference("voice_time", voice_time);
                    // Height is stored only when the server sends a non-empty value, so an
                    // existing local height survives a blank reply. Orientation, by contrast, is
                    // always overwritten and becomes 0 when absent.
                    if (!CommonUtil.empty(height))
                        PreferenceUtil.putSharedPreference("height", height);

                    PreferenceUtil.putIntPreference("orientation", orientation);

                    PreferenceUtil.putSharedPreference("user_id", userId);
                    PreferenceUtil.putSharedPreference("im", im);

                    String avatar = profile.optString("avatar");
                    String album = profile.optString("album");

                    JSONObject country = profile.optJSONObject("country");
                    JSONObject state = profile.optJSONObject("state");
                    JSONObject city = profile.optJSONObject("city");
                    // State and country names are written only when a country object is present. A
                    // missing state is then stored as an empty name. The city name is handled on
                    // its own.
                    if (!CommonUtil.empty(country)) {

                        String countryname = country.optString("name");
                        String statename = CommonUtil.empty(state) ? "" : state.optString("name");
                        PreferenceUtil.putSharedPreference("statename", statename);
                        PreferenceUtil.putSharedPreference("countryname", countryname);
                    }
                    if (!CommonUtil.empty(city)) {
                        String cityname = city.optString("name");
                        PreferenceUtil.putSharedPreference("cityname", cityname);
                    }

                    // Each badge counter missing from the object is stored as 0.
                    JSONObject badge = profile.optJSONObject("badge");
                    if (!CommonUtil.empty(badge)) {
                        int mess = badge.optInt("message");
                        int match = badge.optInt("match");
                        int view = badge.optInt("view");
                        int like = badge.optInt("like");
                        int n_t_f = badge.optInt("n_t_f");
                        PreferenceUtil.putIntPreference("message", mess);
                        PreferenceUtil.putIntPreference("match", match);
                        PreferenceUtil.putIntPreference("view", view);
                        PreferenceUtil.putIntPreference("like", like);
                        PreferenceUtil.putIntPreference("n_t_f", n_t_f);
                    }

                    PreferenceUtil.putSharedPreference("avatar", avatar);

                    // Photos are rebuilt from the server only when the local list is empty, so a
                    // local photo list is never replaced by this reply.
                    if (PreferenceUtil.getPhotoList("photos").size() == 0) {
                        getList(avatar, album);
                    }

                    if (!CommonUtil.empty(birthday)) {
                        PreferenceUtil.putSharedPreference("birthday", birthday);
                    } else {
                        PreferenceUtil.putSharedPreference("birthday", "");
                    }
                    // Gender is written only when positive, so a missing or 0 gender keeps the
                    // cached value.
                    if (gender > 0) {
                        PreferenceUtil.putIntPreference("gender", gender);
                    }
                    if (!CommonUtil.empty(nickname)) {
                        PreferenceUtil.putSharedPreference("nickname", nickname);
                    } else {
                        PreferenceUtil.putSharedPreference("nickname", "");
                    }
                    // Drops the first and last character of the labels string, for example "[3,7]"
                    // becomes "3,7". The value is expected to be at least two characters long.
                    if (!CommonUtil.empty(labels)) {
                        PreferenceUtil.putSharedPreference("labels", labels.substring(1, labels.length() - 1));
                    } else {
                        PreferenceUtil.putSharedPreference("labels", "");
                    }
                    // Non-empty answers fill both keys. When empty, only "answers" is cleared, and
                    // a previous "answerlist" stays and is uploaded on the next Save.
                    if (!CommonUtil.empty(answers)) {
                        PreferenceUtil.putSharedPreference("answers", answers);
                        PreferenceUtil.putSharedPreference("answerlist", answers);
                    } else {
                        PreferenceUtil.putSharedPreference("answers", "");
                    }

                }
            }

            public void onCancel() {
            }
        });

    }

    /**
     * Builds a fresh Profile from the JSON with ProfileHelper, applies the VIP status and hands it
     * to UserInfoHolder as the cached profile.
     */
    private void saveUserProfile(JSONObject profile, int vipStatus) {
        if (!CommonUtil.empty(profile)) {
            final Profile profileModel = new Profile();
            ProfileHelper.initProfile(profileModel, profile);
            profileModel.setVipStatus(vipStatus);
            UserInfoHolder.getInstance().saveProfile(profileModel);
        }
    }

    /**
     * Plain comma split with no trimming; an input with no comma gives a one-element array.
     */
    private String[] todo(String input) {
        String[] inputarray = input.split(",");
        return inputarray;
    }

    /**
     * Slot 0 always holds the avatar, or an empty string when there is none, so album entries
     * start at index 1.
     */
    private void getList(String avatar, String album) {
        LinkedList<String> myList = new LinkedList<String>();
        if (!CommonUtil.empty(avatar))
            myList.add(avatar);
        else
            myList.add("");
        if (!CommonUtil.empty(album)) {
            // Length above 2 skips an empty array such as "[]". Each entry must be wrapped in
            // quotes, because one character is cut from both ends.
            if (album.length() > 2) {
                // strip the surrounding brackets and the quotes around each entry
                String str = album.substring(1, album.length() - 1);
                // Example: album ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg", splits into two quoted
                // parts, and each loses its quotes, giving [avatar, a.jpg, b.jpg].
                String[] item = todo(str);
                for (int i = 0; i < item.length; i++) {
                    myList.add(item[i].substring(1, item[i].length() - 1));
                }

            }
        }

        // Stored under "photos", the same key GetProfile checks to decide whether to rebuild the
        // list.
        PreferenceUtil.putListSharedPreference("photos", myList);
    }

}
