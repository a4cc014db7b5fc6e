/*
 * Drives the last profile-completion screen, where the user holds a button to record a voice
 * introduction, then plays it back, deletes it or uploads it. onCreateView binds the views, starts
 * observing the profile LiveData, asks for record permissions and attaches the recorder listener.
 * The observer calls renderVoiceView, which picks either the record layout or the play layout. The
 * recorded length flows from SimpleAudioRecorder into recordVoiceLength and the "voice_time"
 * preference, and MyProfile reads it when uploading the local audio_rec.amr file. The flags
 * isReady, playLocal, isdelete and isback are shared state: they decide whether touches record,
 * which source play() uses, and where navigation goes after a save.
 */
package com.pelvolia.xdate.Fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Activity.CompleteActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.DialogUtils.SimpleAudioPlayer;
import com.pelvolia.xdate.DialogUtils.SimpleAudioRecorder;
import com.pelvolia.xdate.Entity.ProfileEditViewModel;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.LoadingUtils;
import com.pelvolia.xdate.network.ResultCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles clicks on back, save, delete and play itself. Touches on the record button are wired
 * separately, by the generated binding class, to onVoiceIconTouch.
 */
public class CompleteLastFragment extends Fragment implements View.OnClickListener {
    private Unbinder unbinder;
    private ProfileEditViewModel mProfileViewModel;
    private SimpleAudioRecorder voiceRecorder;  //声音录制器
    /**
     * Shared singleton player. It is released in onDestroyView and on every back path that leaves
     * without saving.
     */
    private SimpleAudioPlayer voicePlayer = SimpleAudioPlayer.getInstance();
    /**
     * Carries the Timer's what==1 ticks onto the thread that created it, so the countdown label is
     * never written from the Timer thread.
     */
    private Handler handler;

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.yuyin)
    LinearLayout yuyin;
    @BindView(R.id.play_pause)
    RelativeLayout play_pause;
    @BindView(R.id.holdtip)
    FontTextView holdtip;
    @BindView(R.id.tv1)
    FontTextView tv1;
    @BindView(R.id.tv2)
    FontTextView tv2;
    @BindView(R.id.descreble)
    FontTextView descreble;
    @BindView(R.id.time)
    FontTextView time;
    @BindView(R.id.save)
    FontTextView save;
    @BindView(R.id.voice_time)
    TextView voice_time;
    @BindView(R.id.voice_animator)
    LottieAnimationView voice_animator;
    @BindView(R.id.voice_intro_loading)
    LottieAnimationView voice_intro_loading;
    @BindView(R.id.vioceplay)
    ImageView vioceplay;
    @BindView(R.id.delvoice)
    ImageView delvoice;
    @BindView(R.id.load)
    LottieAnimationView load;

    /**
     * True once a recording of at least 5 s exists or the stored profile already has a voice;
     * while true, presses on the record button are ignored.
     */
    private boolean isReady = false;  //初始状态为false
    /**
     * Chooses between playing the local take and streaming voiceIntro, and makes back offer the
     * save dialog.
     */
    private boolean playLocal = true; // 是否点击播放本地填写资料
    /**
     * Blocks repeated play taps between the play request and onStart or onError.
     */
    private boolean isLoading = false;
    private String voiceIntro;

    /**
     * Converted to whole seconds by integer division before it is stored, so 8700 ms is saved as
     * 8.
     */
    private long recordVoiceLength; // millisecond
    private Timer mTimer;
    /**
     * Set by delete so that the next empty render keeps playLocal true instead of switching to
     * server playback.
     */
    private boolean isdelete = false;
    /**
     * Read in the upload callback: true pops the nav stack, false goes to the home activity.
     */
    private boolean isback = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_last, container, false);
        unbinder = ButterKnife.bind(this, view);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        delvoice.setOnClickListener(this);
        vioceplay.setOnClickListener(this);
        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the main thread here.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    long l = voicePlayer.getCurrentPlayPosition();
                    // Shows the remaining time clamped at zero. For example, a length of 12000 and
                    // a position of 4500 give 7500, shown as "0:07s".
                    setTimerText(Math.max(recordVoiceLength - l, 0));
                }
                super.handleMessage(msg);
            }

        };
        mProfileViewModel = ViewModelProviders.of(this).get(ProfileEditViewModel.class);
        // Runs after ButterKnife.bind because the observer's renderVoiceView writes to the bound
        // views.
        syncProfileValues();
        checkRecordPermission();
        // Must run before any touch or onDestroyView, since both dereference voiceRecorder.
        initAudioRecorder();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The timer is cancelled and queued messages are removed so that no tick reaches
        // setTimerText after the views are unbound.
        if(mTimer != null){
            mTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // The recorder is a singleton, so its listener is cleared to stop it calling back into
        // this destroyed fragment.
        voiceRecorder.setOnAudioStatusUpdateListener(null);
        voicePlayer.release();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
    }

    /*****************************************************************************************************************
     * 完 成 资 料 提 交
     */

    private void MyProfile() {
        // Sends the session token and the stored duration in seconds with the recorded file to
        // home/my_profile. When the local file is absent, only the toast is shown and no request
        // is made.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", SessionManager.getSessionId());
        File file = FileUtils.getLocalFile("audio_rec.amr", getActivity());
        if(file!=null&&file.exists()){
            map.put("upload_voice","voice");
            map.put("voice_time",PreferenceUtil.getIntPreference("voice_time")+"");
            LoadingUtils.uploadprofile(getActivity(), "home/my_profile", file, map,load,new ResultCallBack(){

                @Override
                public void process(JSONObject response) {
                    int intLength;

                    try {
                        voiceIntro = response.optString("voice_intro");
                        // Prefers the in-memory length, for example 23400 ms becomes 23 s. Zero,
                        // after a delete or with no take this session, falls back to the saved
                        // preference.
                        if (recordVoiceLength != 0) {
                            intLength = (int) recordVoiceLength / 1000;
                        } else {
                            intLength = PreferenceUtil.getIntPreference("voice_time");
                        }
                        // The returned voice_intro is written to the in-memory profile, both
                        // preference stores and the ViewModel, so other screens read the new
                        // voice.
                        UserInfoHolder.getInstance().getProfile().setVoiceIntro(voiceIntro);
                        UserInfoHolder.getInstance().getProfile().setVoiceLength(intLength);
                        SharedPreferenceUtils.updatePreference("profile", "voice_intro", voiceIntro);
                        SharedPreferenceUtils.updatePreference("profile", "voice_time", intLength);
                        PreferenceUtil.putSharedPreference("voice_intro", voiceIntro);
                        if (recordVoiceLength != 0)
                            PreferenceUtil.putIntPreference("voice_time", (int) recordVoiceLength / 1000);
                        mProfileViewModel.postProfileVoice(voiceIntro, intLength);
                        if(isback){
                            Navigation.findNavController(back).popBackStack();
                        }else {
                            toHomePage();
                        }
                    } catch (Exception e) {
                        Log.e("VoiceIntro", "Update profile for voice intro failed.", e);
                    }
                }
            });
        } else {
            ToastUtil.showLong("Please record first !");
        }

    }

    /**
     * Casts the host to CompleteActivity, so this fragment only works inside that activity. The
     * new-task and clear-task flags replace the whole back stack with MainActivity.
     */
    private void toHomePage() {
        ((CompleteActivity)getActivity()).startNextActivity(getActivity(),MainActivity.class, 7, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // Set before the dialog so that a save chosen inside it pops back instead of
                    // going home.
                    isback = true;
                    // With a local take, the dialog's index 0 uploads and then pops from the
                    // callback. Any other choice stops the timer, detaches the recorder listener,
                    // releases the player and pops without uploading.
                    if(playLocal){
                        DialogUtil.ShowSaveDialog(getActivity(), index -> {
                            if (index == 0) {
                                load.setVisibility(View.VISIBLE);
                                load.playAnimation();
                                MyProfile();
                            } else {
                                if(mTimer!=null){
                                    mTimer.cancel();
                                }
                                voiceRecorder.setOnAudioStatusUpdateListener(null);
                                voicePlayer.release();
                                Navigation.findNavController(view).popBackStack();
                            }
                        });
                    }else {
                        if(mTimer!=null){
                            mTimer.cancel();
                        }
                        voiceRecorder.setOnAudioStatusUpdateListener(null);
                        voicePlayer.release();
                        Navigation.findNavController(view).popBackStack();
                    }
                    break;
                case R.id.delvoice:
                    // Clears the recorder's take, the stored duration and the stored link, and
                    // posts an empty voice to the ViewModel.
                    voiceRecorder.cancelRecord();
                    PreferenceUtil.putIntPreference("voice_time", 0);
                    recordVoiceLength = 0;
                    mProfileViewModel.postProfileVoice("", 0);
                    PreferenceUtil.putSharedPreference("voice_intro", "");
                    isdelete = true;
                    break;
                case R.id.save:
                    // A save from this button goes to the home page after upload.
                    isback = false;
                    load.setVisibility(View.VISIBLE);
                    load.playAnimation();
                    MyProfile();
                    break;
                case R.id.vioceplay:
                    play();
                    break;
                default:
                    break;
            }
    }

    /**
     * Toggles playback: a tap while audio plays stops it, otherwise playback starts from the
     * source chosen by playLocal.
     */
    private void play() {
        if (isLoading) {
            return;
        }
        if (voicePlayer.isAudioPlaying()) {
            // Both stop and error restore the play icon, pause the animation and reset the label
            // to the full length.
            voicePlayer.stopVoicePlaying(new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    if(null != mTimer){
                        mTimer.cancel();//结束定时器
                    }
                    showPlay();
                    voice_animator.pauseAnimation();
                    setTimerText(recordVoiceLength);
                }

                @Override
                public void onError() {
                    if(null != mTimer){
                        mTimer.cancel();//结束定时器
                    }
                    showPlay();
                    voice_animator.pauseAnimation();
                    setTimerText(recordVoiceLength);
                }
            });
        } else {
            // The spinner and isLoading stay on until the listener's onStart or onError clears
            // them.
            isLoading = true;
            voice_intro_loading.setVisibility(View.VISIBLE);
            SimpleAudioPlayer.OnAudioPlayListener audioPlayListener = new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                    isLoading = false;
                    voice_intro_loading.setVisibility(View.GONE);
                    vioceplay.setImageResource(R.mipmap.voice_pause);
                    save.setVisibility(View.VISIBLE);
                    voice_animator.playAnimation();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    };
                    // A new Timer is created on each start. It first fires after 100 ms and then
                    // every 100 ms, posting what==1 to the handler.
                    mTimer = new Timer();
                    mTimer.schedule(timerTask, 100, 100);
                }

                @Override
                public void onStop() {
                    showPlay();
                    mTimer.cancel();
                    voice_animator.pauseAnimation();
                    setTimerText(recordVoiceLength);
                }

                @Override
                public void onError() {
                    isLoading = false;
                    // playback may fail before onStart created the timer
                    if(null != mTimer){
                        mTimer.cancel();
                    }
                    setTimerText(recordVoiceLength);
                    voice_animator.pauseAnimation();
                    voice_intro_loading.setVisibility(View.GONE);
                    showPlay();
                    ToastUtil.showLong(R.string.play_voice_intro_failed);
                }
            };
            // For a local take, playVoice is called without a source. Otherwise the server link
            // voiceIntro and the stored user id are passed.
            if (playLocal) {
                voicePlayer.playVoice(audioPlayListener);
            } else {
                voicePlayer.playVoice(voiceIntro, PreferenceUtil.getSharedPreference("user_id"), 7, audioPlayListener);
            }
        }
    }

    /**
     * Returns true so the whole gesture is consumed and ACTION_UP reaches this handler after
     * ACTION_DOWN. Press starts recording and release stops it.
     */
    @OnTouch(R.id.yuyin)
    boolean onVoiceIconTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Starts only while no accepted recording exists, and hides the hints
                        // before recording.
                        if(!isReady) {
                            descreble.setVisibility(View.GONE);
                            holdtip.setVisibility(View.GONE);
                            time.setTextColor(getResources().getColor(R.color.black));
                            voiceRecorder.startRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isReady)
                            stopVoiceRecord();
                        break;
                    default:
                        break;
        }
        return true;
    }

    private void syncProfileValues() {
        // Ignores the emitted profile and rereads preferences, turning stored seconds into
        // milliseconds (15 becomes 15000).
        mProfileViewModel.getProfileEditLiveData().observe(this,profile -> {
            voiceIntro = PreferenceUtil.getSharedPreference("voice_intro");
            recordVoiceLength = PreferenceUtil.getIntPreference("voice_time") * 1000;
            renderVoiceView(voiceIntro, PreferenceUtil.getIntPreference("voice_time"));
        });

    }

    /**
     * Requests both permissions with request code 7001 only when at least one is missing.
     */
    private void checkRecordPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.need_record_priv), 7001, perms);
        }
    }
    /**
     * Empty link or non-positive length shows the record layout and a gray save button, with
     * playLocal true only right after a delete. Otherwise it shows the play layout set for server
     * playback.
     */
    private void renderVoiceView(String voiceLink, int voiceLength) {

        //Initial status with no data from server
        if (CommonUtil.empty(voiceLink) || voiceLength <= 0) {
            showRecord();
            save.setBackgroundResource(R.drawable.layout_border_gray10);
            isReady = false;
            if (isdelete) {
                isdelete = false;
                playLocal = true;
            }else{
                playLocal = false;
            }
            time.setText("");
        } else {
                // A stored voice counts as ready, so presses cannot start a new recording until it
                // is deleted.
                showPlay();
                voice_animator.pauseAnimation();
                isReady = true;
                playLocal = false;
                setTimerText(voiceLength*1000l);
        }
    }

    /**
     * Formats milliseconds as minutes:seconds. For example, 75000 gives 75000/60000=1 and
     * 75%60=15, which is shown as "1:15s". Minutes wrap at 60.
     */
    private void setTimerText(long timeSum) {  //毫秒
        double minite = (timeSum / 60000) % 60;
        double s = (timeSum / 1000) % 60;
        StringBuffer sb = new StringBuffer();
        sb.append(new DecimalFormat("0").format(minite)).append(":").append(new DecimalFormat("00").format(s));
        voice_time.setText(sb.toString() + "s");
    }
    /**
     * Same format as setTimerText, but written to the live label shown while recording.
     */
    private void setTimerTexttime(long timeSum) {  //毫秒
        double minite = (timeSum / 60000) % 60;
        double s = (timeSum / 1000) % 60;
        StringBuffer sb = new StringBuffer();
        sb.append(new DecimalFormat("0").format(minite)).append(":").append(new DecimalFormat("00").format(s));
        time.setText(sb.toString() + "s");
    }

    /**
     * Switches to the playback layout, hiding the record button and its hints and resetting the
     * icon to play.
     */
    private void showPlay(){
        play_pause.setVisibility(View.VISIBLE);
        vioceplay.setImageResource(R.mipmap.vioceplay);
        delvoice.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        tv1.setText("More");
        tv2.setText("about you");
        yuyin.setVisibility(View.GONE);
        descreble.setVisibility(View.GONE);
        holdtip.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
    }
    /**
     * Switches back to the record layout and hides save. The play icon is left as it was.
     */
    private void showRecord(){
        play_pause.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        tv1.setText("Add");
        tv2.setText("your voice");
        yuyin.setVisibility(View.VISIBLE);
        descreble.setVisibility(View.VISIBLE);
        holdtip.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the live label on each recorder tick, clearing it at time 0, and stops automatically
     * at 60000 ms.
     */
    private void initAudioRecorder() {
        voiceRecorder = SimpleAudioRecorder.getInstance();
        voiceRecorder.setOnAudioStatusUpdateListener(new SimpleAudioRecorder.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                if(time==0){
                    CompleteLastFragment.this.time.setText("");
                }else {
                    setTimerTexttime(time);
                }
                if (time >= 60000) {
                    stopVoiceRecord();
                }
            }

            @Override
            public void onStop() {
                // When recording stops, the voice_time text color is set to white.
                voice_time.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }


    /**
     * stopRecord returns milliseconds, and takes under 5000 are rejected. For example, 3200 shows
     * an alert and the record layout again, while 8700 is stored as 8 s, marks the take ready and
     * local, and shows "0:08s".
     */
    private void stopVoiceRecord() {
        if (!isReady) {
            recordVoiceLength = voiceRecorder.stopRecord();
            if (recordVoiceLength < 5 * 1000) {
                showRecord();
                time.setText("");
                DialogFactory.showAlertDialog(getContext(), R.string.voice_too_short);
            } else {
                PreferenceUtil.putIntPreference("voice_time", (int) (recordVoiceLength / 1000));
                save.setBackgroundResource(R.drawable.layout_border_main_color_bc);
                isReady = true;
                playLocal = true;
                setTimerText(recordVoiceLength);
                showPlay();
            }
        }
    }

}
