/*
 * Hosts three tab fragments (chat, search, like) under a bottom TabLayout and handles incoming
 * video calls while it is open. onCreate reads the starting tab from the Intent, builds the
 * fragment and title lists, then adds one tab per fragment. TabLayout callbacks show or hide the
 * matching fragment and swap the tab's icon and colour. EventBus events, delivered on the main
 * thread, drive the call dialog, the unread-message dot and VIP refreshes. A Handler started in
 * onCreate runs delayed tasks, and onDestroy cancels them. MyApplication.uid holds the uid of a
 * ringing call and is shared with the back-press logic of other screens.
 */
package com.pelvolia.xdate.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Base.AppManager;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Base.OnActivityResultCallback;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.DialogUtils.DialogCall;
import com.pelvolia.xdate.DialogUtils.DialogComplete;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Fragment.ChatFragment;
import com.pelvolia.xdate.Fragment.LikeFragment;
import com.pelvolia.xdate.Fragment.SearchFragment;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.PermissionManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.VideoPlayer;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.callback.CallBack;
import com.pelvolia.xdate.event.AnimationRequestEvent;
import com.pelvolia.xdate.event.BadgeChangeEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.event.MatchEvent;
import com.pelvolia.xdate.event.NewMessageEvent;
import com.pelvolia.xdate.event.ShowVideoCallEvent;
import com.pelvolia.xdate.event.VipStatusChangeEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.Date;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, OnActivityResultCallback {
    
    private static final String TAG = "MainActivity";

    /**
     * Set on the first back press and cleared 3 s later; a second press while it is true exits the
     * app.
     */
    private boolean backPressed = false;

    private FrameLayout contentView;

    private TabLayout tabLayout;  // tab layout
    /**
     * Chat opened by sendVideoMessage; it is closed before a new one replaces it and again in
     * onStop.
     */
    private MyChat chat;

    /**
     * Read from the Intent in onCreate before initTab, because LikeFragment is built with it.
     */
    private int likeIndex;
    
    private boolean isFullScreenAnimationPlayed = false;

    /**
     * title of each tab
     */
    private LinkedList<String> titleList = new LinkedList<>();
    /**
     * main fragment in this activity
     */
    private LinkedList<Fragment> fragmentList = new LinkedList<>();
    /**
     * resource id of each tab icon
     */
    private int[] tabIcons = {R.mipmap.chat_icong, R.mipmap.search_icong, R.mipmap.match_icong};
    /**
     * Indexed the same way as tabIcons, in the order chat, search, like.
     */
    private int[] tabSelectIcons = {R.mipmap.chat_iconr, R.mipmap.search_iconr, R.mipmap.match_iconr};

    /**
     * Popup built by showPopup; while it is showing, dispatchTouchEvent drops every touch aimed at
     * the activity.
     */
    private PopupWindow mPopupWindow;
    /**
     * Kept in a field so that doProfileCompleteTask can post the same Runnable again.
     */
    private Runnable profileCompleteTimerTask;
    private Handler mHandler;

    /**
     * Incoming-call dialog built in onPopEvent; CancelDialogPop dismisses it and sets it to null.
     */
    private DialogCall dialogCall;

    private DialogComplete dialogComplete;
    /**
     * Anchor view (R.id.line) that showPopup drops its popup below.
     */
    private View view;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setTransition runs before super.onCreate and setContentView.
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The isRegistered check stops a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        checkAllNeedPermissions();
        // Must be found before showPopup is called, since that method anchors to it without a null
        // check.
        view = findViewById(R.id.line);
        /**
         *  get index of the tab which will be shown firstly
         */
        Intent intent = getIntent();
        // Defaults to 1, the search tab. initTab calls select() on getTabAt(tabIndex), so any
        // value outside 0..2 returns a null tab and throws.
        int tabIndex = intent.getIntExtra("initIndex", 1);
        likeIndex = intent.getIntExtra("init_type", 0);
        mHandler = new Handler();

        MyApplication.getLocationManager().registerLocationUpdate();
        /**
         * init titleList and Fragment list
         */
        initView();
        initTab(tabIndex);

        if (!MyApplication.isNewVersionChecked()) {
            CommonUtil.checkIfNewVersionAvailable(this);
        }

        //init indicator bar
        mHandler.postDelayed(() -> updateBadgeIndicator(), 1000L);

        /*
         * setup tasks
         */
        profileCompleteTimerTask = () -> doProfileCompleteTask();
        // The first run comes after 10 000 ms. Each later run is scheduled by
        // doProfileCompleteTask itself.
        mHandler.postDelayed(profileCompleteTimerTask, 10L * 1000L);  // first run after 10 s

        MyApplication.getProfileCompleter().init();
    }

    /**
     * Builds and shows the incoming-call popup. names and vipStatus must not be null, since
     * length() and equals() are called on them directly.
     */
    public void showPopup(final String uid, final String names, String birthday, String avater, String vipStatus) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.calldialog, null);

        RoundImageView headUser = (RoundImageView) contentView.findViewById(R.id.headuser);
        FontTextView name = (FontTextView) contentView.findViewById(R.id.name);
        FontTextView age = (FontTextView) contentView.findViewById(R.id.age);
        ImageView isvip = (ImageView) contentView.findViewById(R.id.isvip);
        ImageView calldown = (ImageView) contentView.findViewById(R.id.calldown);
        ImageView callup = (ImageView) contentView.findViewById(R.id.callup);

        if (!CommonUtil.empty(avater)) {
            GlideUtils.setHeadImagView(headUser, PhotoUtils.getBigImageUrl(avater, 1, uid), this);
        }
        // Names longer than four characters are cut to four plus an ellipsis, e.g. "Alexander"
        // shows as "Alex...".
        if (names.length() > 4) {
            name.setText(names.substring(0,4) + "...");
        }else {
            name.setText(names);
        }
        if (!CommonUtil.empty(birthday)) {
            // The length check guards substring(0, 4). The first four characters are taken as the
            // birth year and subtracted from the current year. parseInt throws if they are not
            // digits.
            if (birthday.length() > 3) {
                age.setText("," + (TimeUtil.getTimeInt("yyyy") - Integer.parseInt(birthday.substring(0, 4))));
            }
        }
        if (vipStatus.equals("1")){
            isvip.setVisibility(View.VISIBLE);
        } else {
            isvip.setVisibility(View.GONE);
        }
        // The popup is not focusable and not outside-touchable, so it stays open until a button is
        // pressed or CancelPop is called.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        calldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sends a type-4, state-2 message to the caller through
                // sendVideoMessage, which also dismisses the popup. The ringtone is then stopped.
                sendVideoMessage(4,2,uid);
                VideoPlayer.Cancel();
            }
        });
        callup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAnswer(uid,names,avater);
                VideoPlayer.Cancel();
            }
        });
        // Returning false leaves every touch on the popup to its own views.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);

        // Shown directly below the anchor view with no offset.
        mPopupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Nulling the field makes repeat calls do nothing.
     */
    public void CancelDialogPop(){
        if (dialogCall!=null){
            dialogCall.dismiss();
            dialogCall = null;
        }
    }
    public void CancelPop(){
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    /**
     * Answer the call
     */

    public void VideoAnswer(final String uid, final String name, final String head) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("answer_user_id", uid);
        NetworkService.getInstance().submitRequest("video/answer", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort("answer calling failed");
            }

            @Override
            public void onSuccess(JSONObject json) {
                String sessionid = json.optString("v_session");
                String token = json.optString("v_token");
                if (!CommonUtil.empty(sessionid)) {
                    Intent intent = new Intent(MainActivity.this, VideoCallActivity.class);
                    intent.putExtra("v_session",sessionid);
                    intent.putExtra("v_token",token);
                    intent.putExtra("uid",uid);
                    intent.putExtra("name",name);
                    intent.putExtra("head",head);
                    startActivity(intent);
                    // Only dismisses; the field keeps the popup, so a later CancelPop dismisses it
                    // again and then clears it.
                    if (mPopupWindow!=null){
                        mPopupWindow.dismiss();
                    }
                } else {
                    ToastUtil.showShort("session/token cannot be null");
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is up, the activity's own views receive no touches at all; only the
        // popup's window handles input.
        if (mPopupWindow!=null && mPopupWindow.isShowing()){
            return false;
        }else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Creates a new DialogComplete on each call and then checks whether that instance is showing.
     */
    private void showInDialog() {
        dialogComplete = new DialogComplete(this);
        if(dialogComplete.isShowing()){
            dialogComplete.dismiss();
        }
        else{
            dialogComplete.setCancelable(true);
            dialogComplete.setCanceledOnTouchOutside(true);
            dialogComplete.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the purchase check calls back, a VipStatusChangeEvent(true) is posted so that
        // subscribers can refresh their VIP state.
        MyApplication.getPaymentClient().checkPurchaseStatus(new CallBack() {
            @Override
            public void process() {
                VipStatusChangeEvent vipStatusChangeEvent = new VipStatusChangeEvent(true);
                EventBus.getDefault().post(vipStatusChangeEvent);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimationRequest(AnimationRequestEvent animationEvent) {
        if (!isFullScreenAnimationPlayed && DateTimeUtil.isChristmas()) {
            int animationId = animationEvent.animationId;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatchEvent(MatchEvent matchEvent) {
        CommonUtil.empty(matchEvent.matchId);
    }
    /**
     * Handles call events that have a non-empty uid; events with an empty uid are ignored. Action
     * 1 is an incoming call, and actions 2 and 3 both end it: they clear MyApplication.uid, stop
     * the ringtone and dismiss the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopEvent(ShowVideoCallEvent showVideoCallEvent) {
        if (!CommonUtil.empty(showVideoCallEvent.uid)) {
            int action = showVideoCallEvent.action;
            switch (action) {
                case 1:
                    // A non-empty MyApplication.uid marks a ringing call; onBackPressed here and
                    // in MyNumberActivity checks it.
                    MyApplication.uid = showVideoCallEvent.uid;
                    Log.d("MyApplication",MyApplication.uid); // incoming call
                    // The ringtone and dialog are tied to whichever activity is currently in
                    // front, which may not be this one.
                    VideoPlayer.Play(AppManager.getAppManager().currentActivity());
                    dialogCall = new DialogCall(AppManager.getAppManager().currentActivity(),showVideoCallEvent.uid,showVideoCallEvent.nickname,showVideoCallEvent.birthday,showVideoCallEvent.avatar,showVideoCallEvent.vipStatus);
                    dialogCall.setCanceledOnTouchOutside(false);
                    dialogCall.setCancelable(false);
                    // The dialog was just created, so isShowing is false and the else branch shows
                    // it.
                    if(dialogCall.isShowing()){
                        dialogCall.dismiss();
                    }
                    else{
                        dialogCall.show();
                    }
                    break;
                case 2:
                    MyApplication.uid = "";
                    VideoPlayer.Cancel();
                    CancelDialogPop();
                    break;
                case 3:
                    MyApplication.uid = "";
                    CancelDialogPop();
                    VideoPlayer.Cancel();
                    break;
            }
        }
    }
    /**
     * Sends a message with sender taken from the "user_id" preference, receiver uid, text "Refuse"
     * and the current time formatted with stdFullSdf; type and state are passed straight through.
     * If createChat returns null, the user gets a toast and the message service is restarted
     * instead.
     */
    private void sendVideoMessage(int type,int state,String uid) {
        // A new chat is created for each call, closing the one kept from an earlier call.
        if (chat != null) {
            chat.close();
        }
        chat = AppChatManager.getInstance().createChat(uid);
        if (chat != null) {
            Date createTime = new Date();
            ChatMessage message =new ChatMessage(0L,
                    PreferenceUtil.getSharedPreference("user_id"),
                    uid,"Refuse", DateTimeUtil.getFormatTime(createTime, DateTimeUtil.stdFullSdf));
            message.setType(type);
            AppChatManager.getInstance().sendVideoMessage(chat,message,state,null);
            if (mPopupWindow!=null){
                mPopupWindow.dismiss();
            }
            // Posted after sending so that contact lists can refresh.
            EventBus.getDefault().post(new ContactUpdateEvent());
        } else {
            ToastUtil.showShort("Send message failed, please try it again later.");
            MyApplication.getMessageService().start();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Closing and nulling here means the next sendVideoMessage starts from a fresh chat.
        if (chat != null) {
            chat.close();
            chat = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent changeEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChange(BadgeChangeEvent badgeChangeEvent) {
        updateBadgeIndicator();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent newMessageEvent) {
        updateChatIndicator();
    }

    /**
     * init content view and tab layout
     */
    private void initView() {
        // contentView is the container that showSelectedFragment adds fragments into.
        contentView = findViewById(R.id.home_content);
        tabLayout = findViewById(R.id.home_foot_tabs);
        // MODE_FIXED gives every tab an equal share of the bar's width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * create each tab in a for loop
     * set index of tab which will be shown firstly, then set this tab selected
     */
    private void initTab(int tabIndex) {
        fragmentList.add(new ChatFragment());
        fragmentList.add(new SearchFragment(this));
        fragmentList.add(new LikeFragment(likeIndex));

        titleList.add(getResources().getString(R.string.chat));
        titleList.add(getResources().getString(R.string.search));
        titleList.add(getResources().getString(R.string.like));

        for (int i = 0; i < fragmentList.size(); i++) {
            addTab(i, i == tabIndex);
        }
        // Selects the starting tab explicitly after all tabs exist.
        tabLayout.getTabAt(tabIndex).select();
    }

    /**
     * The position is stored as the tab's tag. The custom view replaces the default tab content.
     */
    private void addTab(int index, boolean isSelect) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(getTabView(index));
        tab.setTag(index);
        /* Remove the ripple effect onClick */
        tab.view.setBackgroundColor((ContextCompat.getColor(this, android.R.color.transparent)));
        tabLayout.addTab(tab, isSelect);
    }

    /**
     * Inflates a tab's view with the unselected icon and the title for the given position;
     * tabIcons and titleList must both have an entry at position.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_home_foot_tab_item, null);
        LottieAnimationView icon = view.findViewById(R.id.home_foot_tab_icon);
        icon.setImageResource(tabIcons[position]);

        TextView title = view.findViewById(R.id.home_foot_tab_name);
        title.setText(titleList.get(position));

        return view;
    }

    /**
     * Show Fragment corresponding to the tab, which is passed in by index.
     *
     * @param index Index of tab, which is clicked by user.
     */
    protected void showSelectedFragment(int index) {
        FragmentManager fmManager = this.getSupportFragmentManager();    // fragment manager
        FragmentTransaction ftTransaction = fmManager.beginTransaction();   // fragment transaction
        Fragment fragment = fragmentList.get(index);                     // get corresponding fragment
        if (!fmManager.getFragments().contains(fragment)) {
            ftTransaction.add(R.id.home_content, fragment);    // add fragment to xml
        } else {
            ftTransaction.show(fragment);
        }
        ftTransaction.commit();
    }

    /**
     * Hide selected Fragment
     *
     * @param index int type, index of the tab being clicked.
     */
    protected void hideFragment(int index) {
        Fragment fragment = fragmentList.get(index);
        FragmentManager fmManager = this.getSupportFragmentManager();
        FragmentTransaction ftTransaction = fmManager.beginTransaction();
        if (fmManager.getFragments().contains(fragment)) ftTransaction.hide(fragment);
        ftTransaction.commit();
    }
    /**
     * Plays the Lottie file for the tab position. A position other than 0, 1 or 2 leaves the view
     * as it is.
     */
    private void startBottomButtonAnimation(LottieAnimationView lavImageView, int index) {
        switch (index) {
            case 0:
                lavImageView.setAnimation("chat.json");
                lavImageView.playAnimation();
                return;

            case 1:
                lavImageView.setAnimation("search.json");
                lavImageView.playAnimation();
                return;

            case 2:
                lavImageView.setAnimation("match.json");
                lavImageView.playAnimation();
                return;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The custom view set in addTab holds the icon and title looked up here.
        View selectedView = tab.getCustomView();
        LottieAnimationView ivIcon = selectedView.findViewById(R.id.home_foot_tab_icon);
        TextView textView = selectedView.findViewById(R.id.home_foot_tab_name);

        startBottomButtonAnimation(ivIcon, tab.getPosition());

        textView.setTextColor(getResources().getColor(R.color.main_color));

        showSelectedFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        View selectedView = tab.getCustomView();
        LottieAnimationView ivIcon = selectedView.findViewById(R.id.home_foot_tab_icon);

        // Cancels any running view animation and resets the scale before putting back the static
        // icon from tabIcons, so the tab returns to its unselected look.
        ivIcon.animate().cancel();
        ivIcon.setScaleX(1f);
        ivIcon.setScaleY(1f);
        ivIcon.setImageResource(tabIcons[tab.getPosition()]);

        TextView textView = selectedView.findViewById(R.id.home_foot_tab_name);
        textView.setTextColor(getResources().getColor(R.color.gray_bfbfbf));

        // Hiding here, paired with showing in onTabSelected, keeps exactly one tab's fragment
        // visible.
        hideFragment(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so location updates only run while this screen is
        // in front.
        MyApplication.getLocationManager().registerLocationUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();

        MyApplication.getLocationManager().unregisterLocationUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback on mHandler, including the repeating profile
        // task and the delayed badge update.
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //press back again to exit the app
    @Override
    public void onBackPressed() {
        // While a call is ringing, the uid is handed to CommonUtil.sendVideoMessage before the
        // exit logic runs.
        Log.d("MyApplication",MyApplication.uid);
        if (!CommonUtil.empty(MyApplication.uid)){
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
        if (!backPressed) {
            ToastUtil.showLong(R.string.press_back_to_exit);
            backPressed = true;
            // A fresh Handler resets the flag after 3000 ms, so two presses within 3 s exit the
            // app; a slower second press just shows the toast again.
            new Handler().postDelayed(() -> backPressed = false, 3000L);
        } else {
            MyApplication.getInstance().exit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the fragment of the selected tab. Fragments that implement
        // OnActivityResultCallback receive it through that interface.
        Fragment activeFragment = getActiveFragment();
        if (activeFragment instanceof OnActivityResultCallback) {
            /* child */
            ((OnActivityResultCallback)activeFragment).onActivityResult(requestCode, resultCode, data);
        } else {
            /* parent */
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }
        // 888 is the request code used when checkAllNeedPermissions opens the location settings
        // screen. On return, the same permission set is requested again with code 901.
        if (requestCode == 888){
            PermissionManager.checkAndRequestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.RECORD_AUDIO}, 901);
        }
    }

    /**
     * The selected tab position maps straight to fragmentList, because tabs were added in list
     * order.
     */
    public Fragment getActiveFragment() {
        return fragmentList.get(tabLayout.getSelectedTabPosition());
    }

    /**
     * Update badge indicator information
     */
    private void updateBadgeIndicator() {

    }

    /**
     * Update chat message indicator information
     */
    private void updateChatIndicator() {
        // The dot on tab 0 (chat) is shown only when the total unread count is above zero.
        int unreadMessageNumber = AppChatManager.getInstance().getTotalUnreadMessageNumber();
        View chatTabView = tabLayout.getTabAt(0).getCustomView();
        chatTabView.findViewById(R.id.home_foot_tab_icon_indicator).setVisibility(unreadMessageNumber > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reposts the same Runnable 86 400 000 ms (24 × 3600 × 1000) later, so the task repeats daily
     * until onDestroy clears mHandler.
     */
    private void doProfileCompleteTask() {
        // run task every 24 h
        mHandler.postDelayed(profileCompleteTimerTask, 24L * 3600L * 1000L);
    }

    private void checkAllNeedPermissions(){
        // With location service on, all permissions are requested at once. Otherwise a dialog
        // offers the location settings, and the request is repeated from onActivityResult with
        // code 888. The negative button simply closes the dialog.
        if (PermissionManager.isLocServiceEnable(MainActivity.this)){
            PermissionManager.checkAndRequestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.RECORD_AUDIO}, 901);
        }
        else{
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("Enable GPS to search people nearby?")
                    .setNegativeButton(R.string.can, null)
                    .setPositiveButton(R.string.setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent,888);
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }



}
