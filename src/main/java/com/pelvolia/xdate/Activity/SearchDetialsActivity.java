/*
 * Shows one member's profile: a photo pager with a thumbnail strip, basic facts, hobby labels,
 * answered questions and an optional voice introduction, plus like, hide, block, report, message
 * and video-call actions. onCreate reads the intent extras and fills name, age and address at
 * once. Each onResume then calls GetProfile, which parses the response into a SearchItem, keeps it
 * in searchItemss and hands it to initView to build every section. Voice playback runs through the
 * shared SimpleAudioPlayer, while a Timer posts messages to a main-thread Handler that counts down
 * the remaining seconds. Like and hide results reach other screens through static flags on
 * MyApplication.
 */
package com.pelvolia.xdate.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.githang.statusbar.StatusBarCompat;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Adapter.GodViewHolder;
import com.pelvolia.xdate.Adapter.ListViewAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundCornerImageView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.CustomView.ScrollListView;
import com.pelvolia.xdate.DialogUtils.DialogBlock;
import com.pelvolia.xdate.DialogUtils.DialogSayHi;
import com.pelvolia.xdate.DialogUtils.DialogSubmit;
import com.pelvolia.xdate.DialogUtils.DialogVideoCall;
import com.pelvolia.xdate.DialogUtils.SimpleAudioPlayer;
import com.pelvolia.xdate.Entity.AnswerInfo;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.SearchItem;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.Dictionary;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.OnClickUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.network.NetworkService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as click listener for the fixed buttons and as page listener for the photo pager, so the
 * pager, thumbnail strip and page counter stay in step whichever one the user moves.
 */
public class SearchDetialsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The list the member was opened from, taken from the "type" extra. It selects which
     * MyApplication remove flag a hide sets, and the value 6 relabels the block action as UnBlock.
     */
    private int type;
    private LinearLayout back;
    private LinearLayout rightbtn;
    private FontTextView title;
    private ViewPager vp;
    private RecyclerView gridview;
    private RoundCornerImageView cardView;
    /**
     * Question-and-answer rows for the answer list, cleared and refilled by initAdapter on each
     * profile load.
     */
    private ArrayList<AnswerInfo> list = new ArrayList<>();
    private FontTextView name,lab, age, address,bodytype, straight,height,sayhi;
    private ListViewAdapter<AnswerInfo> adapterlist;
    private RoundImageView imageView;
    /**
     * One view per photo, built in initView and handed to the pager by ContentAdapter, which adds
     * and removes these same instances rather than creating new ones.
     */
    private RoundImageView[] imgsArray;
    private NormalRecyclerViewAdapter adaptergrid;
    private ScrollListView answer;
    private FontTextView page;
    private String[] question;
    private ImageView isvip,imageview;
    private String birth;
    private String add;
    private String uid;
    private String nikename;
    /**
     * Index of the member in the caller's list, from the "position" extra, passed on to the hide
     * request and to the block dialog.
     */
    private int position;
    /**
     * Voice length in whole seconds as a decimal string. initView only sets it when it is
     * non-empty and not "0", and the Handler and the play and stop callbacks parse it with
     * Integer.parseInt.
     */
    private String voicetime;
    private LinearLayoutManager layoutManager;
    private String voiceintro;
    private Handler handler;
    private String[] hobbies;
    private int[] id;
    private ImageView like,video;
    private GridViewAdapter adapter;
    private GridView grid_view;
    /**
     * Which caller list this screen serves for likes, from the "like" extra. Values 0 to 3 pick
     * the MyApplication islike flag set after a successful like; any other value sets none.
     */
    private int liketype;
    private Timer mTimer;
    /**
     * True from the start of a play request until its onStart or onError, so play ignores taps
     * while the audio is loading.
     */
    private boolean isLoading = false;
    private SimpleAudioPlayer voicePlayer = SimpleAudioPlayer.getInstance();
    private FontTextView voice_length;
    private RelativeLayout voicepbtn;
    private String[] answers;
    /**
     * Latest parsed profile. It starts as a new, unfilled SearchItem, so say-hi or the video
     * dialog used before GetProfile succeeds receive that object's fields.
     */
    private SearchItem searchItemss=new SearchItem();
    private LottieAnimationView loadvoice,load;
    private boolean isBlock = false;
    private LinearLayout body,heigh,orien;
    private View v1,v2;
    /**
     * Quoted photo paths currently shown. Its length is the pager's page count and the denominator
     * of the page counter.
     */
    private String[] imgs=new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because setTransition requests a window feature, and the
        // platform only accepts that before content is added.
        setTransitions();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.cEFEFE));
        setContentView(R.layout.activity_searchdetials);
        // Caller-supplied extras let the header show name, age and address before the profile
        // request returns; "like" and "type" decide which list flags are updated later.
        Bundle extras = getIntent().getExtras();
        add = extras.getString("address");
        uid = extras.getString("uid");
        nikename = extras.getString("name");
        birth = extras.getString("birth");
        position = extras.getInt("position");
        type = extras.getInt("type");
        liketype = extras.getInt("like");
        back =  findViewById(R.id.back);
        rightbtn =  findViewById(R.id.rightbtn);
        body = findViewById(R.id.body);
        heigh = findViewById(R.id.heigh);
        orien = findViewById(R.id.orien);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        sayhi = findViewById(R.id.sayhi);
        title = findViewById(R.id.title);
        lab = findViewById(R.id.lab);
        like =  findViewById(R.id.like);
        video =  findViewById(R.id.video);
        straight =  findViewById(R.id.straight);
        height =  findViewById(R.id.height);
        bodytype = findViewById(R.id.bodytype);
        age =  findViewById(R.id.age);
        name =  findViewById(R.id.name);
        address =  findViewById(R.id.address);
        isvip =  findViewById(R.id.isvip);
        vp =  findViewById(R.id.vp);
        imageview =  findViewById(R.id.image);
        voice_length = findViewById(R.id.profile_edit_voice_intro_length);
        voicepbtn = findViewById(R.id.voicepbtn);
        vp.setOnPageChangeListener(this);
        gridview =  findViewById(R.id.gridview);
        load =  findViewById(R.id.load);
        loadvoice = findViewById(R.id.loadvoice);
        page =  findViewById(R.id.page);
        grid_view = findViewById(R.id.grid_view);
        answer =  findViewById(R.id.answer);
        title.setText(nikename);
        back.setOnClickListener(this);
        rightbtn.setOnClickListener(this);
        voicepbtn.setOnClickListener(this);
        sayhi.setOnClickListener(this);
        like.setOnClickListener(this);
        video.setOnClickListener(this);
        // Created on the main thread, so messages posted from the Timer's background thread are
        // handled where views can be changed. For message 1 it subtracts the player position from
        // the full length: with voicetime "15" and a position of 4200 ms, 15000 - 4200 = 10800 ms
        // remain, shown as 10''. A negative result is clamped to zero.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    long recordVoiceLength = voicePlayer.getCurrentPlayPosition();
                    long count = Integer.parseInt(voicetime) * 1000 - recordVoiceLength;
                    if (count <= 0) {
                        count = 0;
                    }
// show the remaining length of the voice
                    setTimerText(count, voice_length);
                }
                super.handleMessage(msg);
            }
        };
        // Fills name, age and address from the extras only; the rest waits for GetProfile, called
        // from onResume.
        initDate();
    }
    /**
     * Applies one transition to all four window transition slots, so entering, re-entering,
     * exiting and returning all use the same effect.
     */
    @Override
    protected void setTransition(Transition transition) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(transition);
        getWindow().setReenterTransition(transition);
        getWindow().setExitTransition(transition);
        getWindow().setReturnTransition(transition);
    }
    /**
     * Wraps the millisecond count in a Date and shows that Date's seconds field followed by two
     * apostrophes, so 10800 ms is shown as 10''.
     */
    private void setTimerText(long time, FontTextView voice_length) {
        Calendar mCalendar = Calendar.getInstance();
        Date date = new Date(time);
        mCalendar.setTime(date);
        int minutes = mCalendar.get(Calendar.MINUTE);
        int seconds = mCalendar.get(Calendar.SECOND);
        DecimalFormat df = new DecimalFormat();
        StringBuffer sb = new StringBuffer();
        sb.append(df.format(seconds));
        voice_length.setText(sb.toString() + "''");
    }
    /**
     * Called before leaving for the chat page, and does nothing when no audio is playing. When the
     * player reports the stop, it cancels the countdown timer, resets the label to the full length
     * and returns the animation view to the idle icon.
     */
    private void stopvoice(){
        if (voicePlayer.isAudioPlaying()) {
            voicePlayer.stopVoicePlaying(new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    setTimerText(Integer.parseInt(voicetime) * 1000, voice_length);
                    loadvoice.pauseAnimation();
                    loadvoice.setBackgroundResource(R.mipmap.voice_white);
                }
                @Override
                public void onError() {
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    setTimerText(Integer.parseInt(voicetime) * 1000, voice_length);
                }
            });
        }
    }
    /**
     * Acts as a toggle. A tap while audio plays stops it and resets the label to
     * recordVoiceLength; otherwise the tap starts loading uri. isLoading blocks a second start
     * until the first one reports onStart or onError.
     */
    private void play(final long recordVoiceLength, String uri, final FontTextView voice_length) {
        if (isLoading){
            return;
        }
        if (voicePlayer.isAudioPlaying()) {
            voicePlayer.stopVoicePlaying(new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    setTimerText(recordVoiceLength, voice_length);
                    loadvoice.pauseAnimation();
                    loadvoice.setBackgroundResource(R.mipmap.voice_white);
                }

                @Override
                public void onError() {
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    setTimerText(recordVoiceLength, voice_length);
                }
            });

        } else {
            // Set before the asynchronous start, so a repeated tap during loading returns early at
            // the check above.
            isLoading = true;
            // Passes the member id along with the URL; the listener below swaps the static icon
            // for the animation and drives the countdown.
            voicePlayer.playVoice(uri, uid, 7, new SimpleAudioPlayer.OnAudioPlayListener() {

                @Override
                public void onStart() {
                    loadvoice.setVisibility(View.VISIBLE);
                    imageview.setVisibility(View.GONE);
                    loadvoice.setBackgroundResource(0);
                    loadvoice.playAnimation();
                    isLoading =false;
//start timer to refresh the remaining voice length
                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message mssage = new Message();
                            mssage.what = 1;
                            handler.sendMessage(mssage);
                        }
                    };
                    // The task posts message 1 every 100 ms after a 100 ms delay, and the Handler
                    // turns each message into the remaining-time label. The Timer is kept in
                    // mTimer so that stop, error, back and onDestroy can cancel it.
                    mTimer = new Timer();
                    mTimer.schedule(mTimerTask, 100, 100);
                }

                // Runs when playback ends. It puts the static icon back in place of the animation
                // and resets the label to the full length.
                @Override
                public void onStop() {
                    loadvoice.setVisibility(View.GONE);
                    imageview.setVisibility(View.VISIBLE);
                    loadvoice.pauseAnimation();
                    mTimer.cancel();
                    setTimerText(recordVoiceLength, voice_length);
                }

                // Clears isLoading so the user can tap again, and stops the countdown before
                // showing a failure toast.
                @Override
                public void onError() {
                    isLoading =false;
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    setTimerText(recordVoiceLength, voice_length);
                    ToastUtil.showLong(R.string.play_voice_intro_failed);
                }
            });
        }
    }
    protected void setTransitions(){
        setTransition(new Fade());
    }
    /**
     * Full-size URL for a pager page. smallimageurl gives the thumbnail URL for the strip; both
     * are built from the photo path and a member id.
     */
    private String imageurl(String url,String uid){
        return PhotoUtils.getBigImageUrl(url, 1, uid);
    }
    private String smallimageurl(String url,String uid){
        return PhotoUtils.getImageUrl(url, 1, uid);
    }
    /**
     * Splits a comma-separated list without trimming, so any quotes or spaces around the parts are
     * kept for the caller to remove.
     */
    private String[] todo(String intro){
        Log.d("reyyreyery",intro);
        String[] getintro = intro.split(",");
        return getintro;
    }
    /**
     * Sends a "swipe" request for the given user with option "like" or some other value. imgshot
     * and friend are only used when the option is "like", which lets the hide action pass null for
     * both. On success, a like marks the heart and may open the match dialog; any other option
     * sets a remove flag for the caller's list and closes the screen.
     */
    private void like( final String string, String uid, final ImageView imgshot, final int position, final Friend friend){
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", string);
        params.put("user_id", uid);
        NetworkService.getInstance().submitRequest("swipe", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                // A like keeps the screen open. The match dialog only opens when the response
                // carries match equal to 1.
                if (string.equals("like")) {
                    imgshot.setImageResource(R.mipmap.search_liked);
                    if (response.optInt("match") == 1) {
                        CommonUtil.showMatchDialog(SearchDetialsActivity.this, friend);
                    }
                    // Tells the list this screen came from that the member was liked. liketype
                    // values outside 0 to 3 set nothing.
                    switch (liketype) {
                        case 0:
                            MyApplication.islike = true;
                            break;
                        case 1:
                            MyApplication.islike1 = true;
                            break;
                        case 2:
                            MyApplication.islike2 = true;
                            break;
                        case 3:
                            MyApplication.islike3 = true;
                            break;
                    }
                } else {
                    // type 6 maps to remove5, and types 1 to 5 map to remove through remove4.
                    // Other types set no flag, but the screen still closes.
                    switch (type){
                        case 6:
                            MyApplication.remove5 = true;
                            break;
                        case 1:
                            MyApplication.remove = true;
                            break;
                        case 2:
                            MyApplication.remove1 = true;
                            break;
                        case 3:
                            MyApplication.remove2 = true;
                            break;
                        case 4:
                            MyApplication.remove3 = true;
                            break;
                        case 5:
                            MyApplication.remove4 = true;
                            break;
                    }
                    finish();
                }
            }

            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort("failed!");
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            @Override
            public void onCancel() {
            }
        });
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The profile is fetched on every resume, so coming back from the report, chat or call
        // screens reloads it and rebuilds the sections.
        load.setVisibility(View.VISIBLE);
        load.playAnimation();
        GetProfile();
    }
    /**
     * Posts the session token and member id to home/user_details. The loader is hidden on both
     * success and failure. A response without a user object leaves the screen as initDate filled
     * it.
     */
    private void GetProfile() {
        RequestParams params = new RequestParams();//创建参数传递信息
        params.put("token", SessionManager.getSessionId());//用户的TokenID
        params.put("user_id", uid);//要查看的用户的ID
        NetworkService.getInstance().submitRequest(this, "home/user_details", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                load.setVisibility(View.GONE);
                load.pauseAnimation();
                JSONObject user = response.optJSONObject("user");//json格式
                if (CommonUtil.empty(user))
                    return;
                // Copies each field with opt getters, so missing keys become empty strings or zero
                // rather than errors; initView's checks treat those values as absent.
                SearchItem item = new SearchItem();
                item.setUser_id(user.optString("user_id"));//保存用户的ID
                item.setGender(user.optInt("gender"));//保存用户的性别
                item.setBirthday(user.optString("birthday"));//保存用户的生日
                item.setNickname(user.optString("nickname"));//保存用户的昵称
                item.setAvatar(user.optString("avatar"));//保存用户的大头像
                item.setAlbum(user.optString("album"));//保存用户的相册
                item.setVoice_intro(user.optString("voice_intro"));//保存语音自我介绍的地址
                item.setVoice_time(user.optString("voice_time"));
                item.setHeight(user.optString("height"));//保存用户的身高
                item.setLabels(user.optString("labels"));//保存用户的标签
                item.setAnswers(user.optString("answers"));//保存用户的回答
                item.setPosition(user.optString("position"));//保存用户的位置
                item.setVip_status(user.optInt("vip_status"));//保存用户的vip状况
                item.setOrientation(user.optInt("orientation"));
                item.setBodytype(user.optInt("body"));//保存用户的体态
                item.setIs_blocked(user.optInt("is_blocked"));
                item.setIs_liked(user.optInt("is_liked"));
                item.setIs_deleted(user.optInt("is_deleted"));
                JSONObject json = user.optJSONObject("country");//获取用户的国家
                // Country, state and city are optional objects, each stored only when present;
                // only the country also keeps its iso code.
                if (json != null) {
                    LocationNode country = new LocationNode(json.optString("id"), json.optString("name"), null);
                    country.iso = json.optString("iso");
                    item.setCountry(country);//保存用户的国家
                }
                json = user.optJSONObject("state");//保存用户 州
                if (json != null) {
                    LocationNode state = new LocationNode(json.optString("id"), json.optString("name"), json.optString("country_id"));
                    item.setState(state);
                }
                json = user.optJSONObject("city");//保存用户 城市
                if (json != null) {
                    LocationNode city = new LocationNode(json.optString("id"), json.optString("name"), json.optString("state_id"));
                    item.setCity(city);
                }
                // Stored before initView runs, so say-hi and the video dialog use this profile
                // from now on.
                searchItemss = item;
                initView(item);
            }
            @Override
            public void onFail(JSONObject response) {
                showErrorMessage(response);
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }
            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Age is the current year minus the first four characters of the birth string, so birth must
     * start with a four-digit year; month and day are not considered.
     */
    private void initDate(){
        if(!CommonUtil.empty(nikename)){
            name.setText(nikename);
        }
        if (!CommonUtil.empty(birth)) {
            int cage = TimeUtil.getTimeInt("yyyy") - Integer.parseInt(birth.substring(0, 4));
            age.setText("," + cage);
        }
        address.setText(add);
    }
    /**
     * Thin wrapper that passes a string-array resource and a position to Dictionary.getItem.
     */
    public static String getAnswerText(int resId, int position) {
        String item = Dictionary.getItem(resId, position);
        return item;
    }
    /**
     * Parses answers as a JSON object that maps question index strings "0" to "7" to a chosen
     * option number. Each option number is raised by one before lookup in that question's answer
     * array, and keys outside "0" to "7" are ignored. For {"2":0}, only answer2 is filled, from
     * answer_three with position 1, so only the third question is listed.
     */
    private void initAdapter(String aj) {
        list.clear();
        answers = null;
        question = getResources().getStringArray(R.array.question_list);
        if (!CommonUtil.empty(aj)) {
            String answer0 = "";
            String answer1 = "";
            String answer2 = "";
            String answer3 = "";
            String answer4 = "";
            String answer5 = "";
            String answer6 = "";
            String answer7 = "";
            Map<String, Integer> map = (Map<String, Integer>) JSON.parse(aj);
            Set<Map.Entry<String, Integer>> set = map.entrySet();
            for (Map.Entry<String, Integer> entry : set) {
                String key = entry.getKey();
                switch (key) {
                    case "0":
                        answer0 = getAnswerText(R.array.answer_one, entry.getValue() + 1);
                        break;
                    case "1":
                        answer1 = getAnswerText(R.array.answer_two,  entry.getValue() + 1);
                        break;
                    case "2":
                        answer2 = getAnswerText(R.array.answer_three, entry.getValue() + 1);
                        break;
                    case "3":
                        answer3 =getAnswerText(R.array.answer_four, entry.getValue() + 1);
                        break;
                    case "4":
                        answer4 = getAnswerText(R.array.answer_five, entry.getValue() + 1);
                        break;
                    case "5":
                        answer5 = getAnswerText(R.array.answer_six, entry.getValue() + 1);
                        break;
                    case "6":
                        answer6 = getAnswerText(R.array.answer_seven,  entry.getValue() + 1);
                        break;
                    case "7":
                        answer7 = getAnswerText(R.array.answer_eight, entry.getValue() + 1);
                        break;
                }
            }
            // The eight answer slots line up by index with question_list, so that array must have
            // no more than eight entries. Unanswered slots stay empty and are skipped below.
            answers = new String[]{answer0, answer1, answer2, answer3, answer4, answer5, answer6, answer7};
            //填充列表数据
            for (int i = 0; i < question.length; i++) {
                if (!CommonUtil.empty(answers[i])) {
                    AnswerInfo info = new AnswerInfo(question[i], answers[i]);
                    list.add(info);
                }
            }
        }
        // The adapter is rebuilt on each call and filled from list. A row whose answer is empty
        // keeps whatever text its view already held.
        adapterlist = new ListViewAdapter<AnswerInfo>(R.layout.question_answer_item, list) {
            @Override
            protected void onBindData(final GodViewHolder viewHolder, final int position, AnswerInfo item) {
                //得到控件
                FontTextView question = (FontTextView) viewHolder.findViewById(R.id.question);
                FontTextView ans = (FontTextView) viewHolder.findViewById(R.id.answer);
                if (!CommonUtil.empty(item.getAnswer())) {
                    question.setText(item.getTitle());
                    ans.setText(item.getAnswer());
                }
            }
        };
        adapterlist.clear();
        adapterlist.addItems(list);
        answer.setAdapter(adapterlist);
    }
    /**
     * Opens the chat page for the given profile through MessageUtils.
     */
    private void sendMessage(SearchItem item) {
        MessageUtils.showChatPage(this, item);

    }
    /**
     * Builds every profile section from a freshly parsed SearchItem. The height, body-type and
     * orientation rows and the voice button only appear when their data is present. The video and
     * like listeners are bound here so that they capture this item.
     */
    private void initView(final SearchItem item) {
        if(!CommonUtil.empty(item.getNickname())){
            name.setText(item.getNickname());
        }
        // Height arrives as feet-and-inches text and is shown with a centimetre value appended.
        // For 5' 8", splitting on the apostrophe gives 5 and  8"; spaces are removed, the trailing
        // double quote is cut, and footInch2cm(5, 8) is appended. For 6', or 6' followed only by a
        // space, the else branch uses footInch2cm(6, 0). Both branches parse the parts as
        // integers.
        if (!CommonUtil.empty(item.getHeight())) {
            heigh.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
            String  str;
            if (item.getHeight().split("'").length > 1&&!item.getHeight().split("'")[1].equals(" ")) {
                Log.d("footInch2cm",item.getHeight().split("'")[1]+"======");
//ft in
                if(item.getHeight().indexOf(" ") != -1){
                    str = item.getHeight().replaceAll(" ","");
                }else {
                    str =item.getHeight();
                }
                String footInch2cm;
                if (str.split("'")[1].indexOf("\"") != -1){
                    footInch2cm = str.split("'")[1].substring(0,str.split("'")[1].length() - 1);
                    footInch2cm = CommonUtil.footInch2cm(Integer.parseInt(str.split("'")[0]), Integer.parseInt(footInch2cm)) + "";
                }else {
                    footInch2cm = CommonUtil.footInch2cm(Integer.parseInt(str.split("'")[0]), Integer.parseInt(str.split("'")[1])) + "";
                }
                height.setText(item.getHeight() + "(" + footInch2cm + "cm)");
            }else {
                Log.d("footInch2cm",item.getHeight().split("'")[0]);
                if(item.getHeight().indexOf(" ") != -1){
                    str = item.getHeight().replaceAll(" ","");
                }else {
                    str = item.getHeight();
                }
                String footInch2cm = CommonUtil.footInch2cm(Integer.parseInt(str.split("'")[0]), 0) + "";
                height.setText(item.getHeight() + "(" + footInch2cm + "cm)");
            }
        }
        // is_liked above zero shows the filled heart; otherwise the icon is left as it is.
        if (item.getIs_liked() > 0) {
            like.setImageResource(R.mipmap.search_liked);
        }
        // Codes 1 to 8 map to fixed English labels. Any other positive code still shows the row,
        // but leaves its text as the layout set it.
        if (item.getBodytype() > 0){
            body.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            switch (item.getBodytype()){
                case 1 :
                    bodytype.setText("average");
                    break;
                case 2 :
                    bodytype.setText("fit");
                    break;
                case 3 :
                    bodytype.setText("thin");
                    break;
                case 4 :
                    bodytype.setText("curvy");
                    break;
                case 5 :
                    bodytype.setText("overweight");
                    break;
                case 6 :
                    bodytype.setText("full");
                    break;
                case 7 :
                    bodytype.setText("littleextra");
                    break;
                case 8 :
                    bodytype.setText("notspecified");
                    break;
            }
        }
        // Codes 1 to 3 set the orientation text. This row has no divider view, unlike the height
        // and body-type rows.
        if (item.getOrientation() > 0){
            orien.setVisibility(View.VISIBLE);
            switch (item.getOrientation()){
                case 1:
                    straight.setText("straight");
                    break;
                case 2:
                    straight.setText("les");
                    break;
                case 3:
                    straight.setText("gay");
                    break;
            }
        }
        if (!CommonUtil.empty(item.getBirthday())) {
            int cage = TimeUtil.getTimeInt("yyyy") - Integer.parseInt(item.getBirthday().substring(0, 4));

            age.setText("," + cage);
        }
        // The voice button only appears when there is a URL and a non-zero length. The voicetime
        // and voiceintro kept here drive play and the countdown.
        if (!CommonUtil.empty(item.getVoice_intro()) && !CommonUtil.empty(item.getVoice_time()) && !item.getVoice_time().equals("0")) {
            voicetime = item.getVoice_time();
            voiceintro = item.getVoice_intro();
            voicepbtn.setVisibility(View.VISIBLE);
            voice_length.setText(item.getVoice_time() + "''");
        }else {
            voicepbtn.setVisibility(View.GONE);
        }
        address.setText(add);
        // labels is a bracketed, comma-separated list of hobby ids such as [3,7]. The first and
        // last characters are dropped, the rest is split, and each part must parse as an integer.
        if (!CommonUtil.empty(item.getLabels())&&item.getLabels().length() > 2) {
            lab.setVisibility(View.VISIBLE);
            List<GridViewInfo> infos = new ArrayList<GridViewInfo>();//创建一个对象的List POJO
            List<GridViewInfo> list = new ArrayList<GridViewInfo>();
           String[] label =  todo(item.getLabels().substring(1,item.getLabels().length() - 1));
            // Gender 2 uses the female hobby list with ids 1 to 19, skipping 17; any other gender
            // uses the male list with ids 101 to 119, skipping 117. hobbies[i] is paired with
            // id[i], so each hobby array must have no more than the 18 ids listed.
            if (item.getGender() == 2) {
                hobbies = getResources().getStringArray(R.array.hobby_listfemale);
                int[] mids = new int[]{ 1,  2,  3, 4,  5,  6,  7,  8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19};
                id = mids;
            } else {
                hobbies = getResources().getStringArray(R.array.hobby_listmale);
                int[] mids = new int[]{ 101, 102 ,103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 118, 119};
                id = mids;
            }
            for (int i = 0; i < hobbies.length; i++) { //为每个爱好生成数据对象，保存到list里面去
                GridViewInfo girlInfo1 = new GridViewInfo(id[i], 0, hobbies[i], false);
                infos.add(girlInfo1);
            }
            // For each label, in the order given, every hobby with a matching id is added as
            // checked. Labels with no matching id are dropped, so [3,101] for gender 2 shows only
            // the hobby with id 3.
            for(int i = 0; i < label.length; i++){
                for(int ii = 0;ii < infos.size();ii++){
                    if (Integer.parseInt(label[i]) ==(infos.get(ii)).getId()){ //先做一个循环判断标签

                        GridViewInfo girlInfo1 = new GridViewInfo(infos.get(ii).getId(), infos.get(ii).getIcon(), infos.get(ii).getName(), true);
                        list.add(girlInfo1);
                    }
                }
            }
            adapter = new GridViewAdapter(this, list);
//使用适配器与绑定
            grid_view.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if(item.getVip_status() == 1){
            isvip.setVisibility(View.VISIBLE);
        }else {
            isvip.setVisibility(View.GONE);
        }
        if (!CommonUtil.empty(item.getAnswers()) && item.getAnswers().length()>2) {
            initAdapter(item.getAnswers());
        }
        // Replaces the listener set in onCreate. The fast-double-click guard drops repeated taps,
        // and a user whose stored vip_status is not 1 gets the video-call dialog instead of a
        // call.
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (PreferenceUtil.getIntPreference("vip_status") != 1) {
                    showVideoCallDialog();
                }else {
                    CommonUtil.VideoCall(item.getUser_id(),SearchDetialsActivity.this,item.getAvatar(),item.getNickname());
                }
            }
        });
        // Replaces the onCreate listener. When is_liked is 1 the tap does nothing. Otherwise the
        // loader is shown and like is sent with a Friend stamped with the current time, which the
        // match dialog receives.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIs_liked() != 1) {
                    load.setVisibility(View.VISIBLE);
                    load.playAnimation();
                    Friend friend1 = new Friend(item.getUser_id(), item.getNickname(), item.getAvatar(), item.getGender());
                    friend1.setVipStatus(item.getVip_status());
                    friend1.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                    like("like", item.getUser_id(), like,0, friend1);
                }
            }
        });
        // 图片地址都带首尾引号，显示时再去掉
        String[] picdata =new String[]{};
        // Every picture entry keeps quotes at both ends. album is a bracketed list of quoted
        // paths, so removing its brackets and splitting leaves quoted parts, and the avatar is
        // wrapped in quotes to match. With avatar a.jpg and album ["b.jpg","c.jpg"], the result is
        // three quoted entries, avatar first.
        if (!CommonUtil.empty(item.getAvatar())) {
            if (!CommonUtil.empty(item.getAlbum())&&item.getAlbum().length()>2) {
                picdata  = todo("\"" + item.getAvatar() + "\"," + item.getAlbum().substring(1,item.getAlbum().length() - 1));
            } else {
                picdata  = new String[]{"\"" + item.getAvatar() + "\""};
            }
        } else {
            if (!CommonUtil.empty(item.getAlbum())&&item.getAlbum().length()>2) {
                picdata   = todo(item.getAlbum().substring(1,item.getAlbum().length() - 1));
            }
        }
        // With no pictures, the pager, strip and counter are left untouched.
        if(picdata.length > 0){
            imgs = picdata;
            imgsArray = new RoundImageView[picdata.length];
            final ArrayList<String> photos = new ArrayList<>();
            // Each entry's first and last characters are cut to remove the quotes before it
            // becomes a URL or goes into photos. The photo browser receives the full photos list
            // and the tapped index.
            for (int i = 0; i < imgsArray.length; i++) {
                imageView = new RoundImageView(this);
                imageView.setType(1);
                imgsArray[i] = imageView;
                GlideUtils.setImagView(imgsArray[i], imageurl(picdata[i].substring(1,picdata[i].length() - 1),item.getUser_id()), this);
                photos.add(picdata[i].substring(1, picdata[i].length() - 1));
                final int index = i;
                // A tapped photo opens the photo viewer at that photo.
                imgsArray[i].setOnClickListener(v -> CommonUtil.openPhotoBrowser(SearchDetialsActivity.this, item.getUser_id(),
                        index, new ArrayList<View>(), photos, PhotoUtils.AVATAR, false));
            }
            // Shows the first page and sets the counter to 1/N, where N is the number of pictures.
            vp.setAdapter(new ContentAdapter());
            vp.setCurrentItem(0);
            page.setText(1+"/" + picdata.length);
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gridview.setLayoutManager(layoutManager);
            adaptergrid = new NormalRecyclerViewAdapter(this,picdata,gridview);
            gridview.setAdapter(adaptergrid);
            final String[] finalPicdata = picdata;
            // A thumbnail tap moves the pager, highlight and counter to that photo, then scrolls
            // the strip when there are more than two photos. With six photos, pos 2 or 3 centres
            // the tapped view, pos 0 or 1 scrolls to the start, and pos 4 or 5 scrolls to the end.
            adaptergrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int pos, String data) {
                    vp.setCurrentItem(pos);
                    adaptergrid.changeSelected(pos);
                    page.setText((pos + 1) + "/" + finalPicdata.length);
                    int size =finalPicdata.length;
                    if(size > 2){ // 判断大小
                        if (pos > 1 && pos < size-2) { //判断位置
                            moveToCenter(view);
                        } else if (pos >= 0 && pos < 2) {
                            gridview.smoothScrollToPosition(0);
                        } else {
                            gridview.smoothScrollToPosition(size - 1);
                        }
                    }
                }
            });
        }
    }
    /**
     * Cancels any countdown and releases the shared player, so neither keeps running after the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        voicePlayer.release();
    }
    /**
     * Scrolls the strip by the child's on-screen x minus half the strip's width, which moves the
     * child's left edge toward the middle of the strip.
     */
    private void moveToCenter(View child){
        int itemLeft = 0;
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        itemLeft = location[0];
        int px = gridview.getWidth()/2;
        int nsx = itemLeft - px;
        gridview.smoothScrollBy(nsx, 0);
    }
    /**
     * Opens a DialogSubmit for this member that cannot be dismissed by back or by an outside tap.
     */
    private void showlog() {
        DialogSubmit mDialogsub = new DialogSubmit(SearchDetialsActivity.this,uid,load);
        if (mDialogsub.isShowing()) {
            mDialogsub.dismiss();
        } else {
            mDialogsub.setCancelable(false);
            mDialogsub.setCanceledOnTouchOutside(false);
            mDialogsub.show();
        }
    }

    /**
     * Shows a drop-down below view with hide, report and block actions; each action dismisses the
     * popup first.
     */
    private void showPopup(View view){
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null); //引用自定义的布局
        FontTextView  remove = popupView.findViewById(R.id.remove);
        FontTextView report = popupView.findViewById(R.id.report);
        FontTextView blockbtn = popupView.findViewById(R.id.block);
        final PopupWindow mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置PopupWindow是否能响应外部点击事件
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        //设置PopupWindow的动画
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        // When opened from list type 6, the block action is labelled UnBlock. The same DialogBlock
        // is opened either way, and it receives type to tell the cases apart.
        if(type == 6){
            blockbtn.setText("UnBlock");
        }
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//move to NO
                load.setVisibility(View.VISIBLE);
                // Hides the member by sending a non-like option; on success, like sets the remove
                // flag for this list and closes the screen.
                load.playAnimation();
                like("unlike",uid,null,position,null);
                mPopupWindow.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(SearchDetialsActivity.this, ReportActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        blockbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                DialogBlock mDialogblock = new DialogBlock(SearchDetialsActivity.this, nikename, load, null, uid,  position, type,null);
//判断 是否显示
                if (mDialogblock.isShowing()) {
                    mDialogblock.dismiss();
                } else {
                    mDialogblock.setCancelable(true);
                    mDialogblock.setCanceledOnTouchOutside(true);
                    mDialogblock.show();
                }
            }
        });
        // Returns false, so touches are not consumed here and the popup handles them itself.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        mPopupWindow.getWidth();
        int offsetY = 0;
        int[] location = new int[2];
        view.getLocationInWindow(location);
//设置依附在控件的下方
        mPopupWindow.showAsDropDown(view, 0, offsetY);
    }
    /**
     * Pager adapter over the prebuilt imgsArray views. Each view is its own page key, so
     * isViewFromObject compares by identity. instantiateItem adds the stored view and destroyItem
     * removes it, so a view has left the container before it is added again.
     */
    public class ContentAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Sized from imgs, which initView sets from the same picture array as imgsArray, so
            // both lengths agree.
            return imgs.length;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = imgsArray[position];
            container.removeView(view);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
// 给ViewPager添加，并返回要显示的View
            View view = imgsArray[position];
            container.addView(view, 0);
            return view;
        }
    }
    /**
     * Handles the fixed buttons. back cancels the countdown and releases the player before
     * finishing. sayhi stops any playback and opens chat with the latest profile. The voice button
     * starts or stops playback, with the full length in milliseconds as the value the label resets
     * to.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if (mTimer != null){
                    mTimer.cancel();
                }
                voicePlayer.release();
                finish();
                break;
            case R.id.rightbtn:
                showPopup(rightbtn);
                break;
            case R.id.sayhi:
                stopvoice();
                sendMessage(searchItemss);
                break;
            case R.id.voicepbtn:
                if (!CommonUtil.empty(voiceintro)) {
                    play(Integer.parseInt(voicetime)* 1000,voiceintro,voice_length);
                }
                break;
        }
    }
    /**
     * Builds the video-call dialog from the avatar and id held in searchItemss.
     */
    private void showVideoCallDialog() {
        DialogVideoCall mDialogNoMatchPick = new DialogVideoCall(this,searchItemss.getAvatar(),searchItemss.getUser_id());
//判断 是否显示
        if (mDialogNoMatchPick.isShowing()) {
            mDialogNoMatchPick.dismiss();
        } else {
//设置外部是否可以取消,按返回键可以取消
            mDialogNoMatchPick.setCancelable(true);
//设置进入是否可以取消
            mDialogNoMatchPick.setCanceledOnTouchOutside(true);
            mDialogNoMatchPick.show();
        }
    }
    /**
     * Opens the say-hi dialog, which can be cancelled with back or an outside tap.
     */
    private void showInDialog(){
        DialogSayHi mdialog = new DialogSayHi(this);
// 判断是否显示
        if (mdialog.isShowing()) {
            mdialog.dismiss();
        } else {
// 设置外部是否可以取消,按返回键可以取消
            mdialog.setCancelable(true);
//设置进入是否可以取消
            mdialog.setCanceledOnTouchOutside(true);
            mdialog.show();
        }
    }
    /**
     * Applies the thumbnail-click scroll rules when the pager is swiped. Only laid-out thumbnails
     * can be centred, so a middle position whose view is off screen is scrolled into view instead.
     */
    @Override
    public void onPageSelected(int pos) {
        adaptergrid.changeSelected(pos);
        page.setText((pos + 1) + "/" + imgs.length);
        int size = imgs.length;
        if(size > 2){
            if (pos > 1 && pos < size-2) {
                View child = layoutManager.findViewByPosition(pos);
                if (child != null) {
                    moveToCenter(child);
                } else {
                    gridview.smoothScrollToPosition(pos);
                }
            } else if (pos >= 0 && pos < 2) {
                gridview.smoothScrollToPosition(0);
            } else {
                gridview.smoothScrollToPosition(size - 1);
            }
        }
    }
    /**
     * After the normal back handling, a non-empty MyApplication.uid triggers sendVideoMessage for
     * it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    /**
     * Thumbnail strip for the quoted picture paths. mSelect marks the photo shown in the pager
     * with a white line, and clicks are reported through OnItemClickListener with the adapter
     * position and the quoted path.
     */
    public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> implements View.OnClickListener {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private String[] list;
        private OnItemClickListener mOnItemClickListener;
        private RecyclerView recyclerView;
        private int mSelect = 0;
        public NormalRecyclerViewAdapter(Context context,  String[] list,RecyclerView recyclerView) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);
            this.list = list;
            this.recyclerView = recyclerView;
        }
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }
        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.pic_item, parent, false);

// 将创建的View注册点击事件
            view.setOnClickListener(this);
            return new NormalTextViewHolder(view);
        }
        /**
         * Rebinds every thumbnail only when the selection actually changes, so repeated calls for
         * the same page do no work.
         */
        public void changeSelected(int positions) { //刷新
            if (positions != mSelect) {
                mSelect = positions;
                notifyDataSetChanged();
            }
        }
        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {
            // Quotes are cut from the path before the thumbnail URL is built with the activity's
            // uid.
            GlideUtils.setImagView(holder.image,smallimageurl(list[position].substring(1,list[position].length() - 1),uid),SearchDetialsActivity.this);
            if (mSelect == position) {
                holder.whiteline.setVisibility(View.VISIBLE);
            }else {
                holder.whiteline.setVisibility(View.GONE);
            }
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.length;
        }
        @Override
        public void onClick(View v) {
            // The clicked view's adapter position indexes both the listener call and list.
            int position = recyclerView.getChildAdapterPosition(v);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(recyclerView,v,position,list[position]);
            }
        }
        /**
         * Returns the position itself, so every thumbnail has its own view type and RecyclerView
         * only reuses a holder for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            RoundImageView image;
            View whiteline;
            NormalTextViewHolder(View view) {
                super(view);
                whiteline = view.findViewById(R.id.linewhite);
                image = (RoundImageView) view.findViewById(R.id.picimage);
            }
        }
    }
    /**
     * Callback for a thumbnail tap, given the strip, the tapped view, its position and its quoted
     * path.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, String data);
    }
    /**
     * Hobby label grid. Every item initView passes in is checked, and only checked items get their
     * name written.
     */
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<GridViewInfo> mData = new ArrayList<GridViewInfo>();

        public GridViewAdapter(Context pContext, List<GridViewInfo> datas) {
            mContext = pContext;
            mData = datas;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged holder when the grid supplies one, inflating a new
            // label view only when convertView is null.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.labelsearch_item, null);
                holder.mTextView = (FontTextView) convertView.findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GridViewInfo info = mData.get(position);
            // An unchecked item would keep whatever text a reused view already held.
            if (info.isChecked()==true) {
                holder.mTextView.setText(mData.get(position).getName());
            }
            return convertView;
        }

        class ViewHolder {
            private FontTextView mTextView;
        }
    }
}
