/*
 * Drives a screen where the user records a voice introduction by holding a button, plays it back,
 * deletes it or uploads it to the profile. Pressing the record area starts the shared recorder and
 * releasing it stops it; recordings under 5 seconds are rejected, and the recorder's update
 * listener stops recording at 60 seconds. The preference keys "voice_intro" and "voice_time" (in
 * seconds) carry the saved intro between the view model observer, the delete action and the upload
 * callback. The flags isReady and playLocal, set by renderVoiceView and stopVoiceRecord, decide
 * whether touches record and whether playback uses the local recording or the stored intro. During
 * playback a Timer posts a message every 100 ms to a Handler created on the main thread, which
 * shows the remaining time.
 */
package com.pelvolia.xdate.Activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.DialogUtils.SimpleAudioPlayer;
import com.pelvolia.xdate.DialogUtils.SimpleAudioRecorder;
import com.pelvolia.xdate.Entity.ProfileEditViewModel;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.yuyin)
    LinearLayout yuyin;
    @BindView(R.id.play_pause)
    RelativeLayout play_pause;
    @BindView(R.id.holdtip)
    FontTextView holdtip;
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
     * A new Timer is created each time playback starts and is cancelled on stop, error, back and
     * destroy; the null checks cover screens where playback never started.
     */
    private Timer mTimer;
    /**
     * Receives what == 1 messages from the timer task, which runs on the Timer's own thread, so
     * the label update happens on the thread that created this Handler.
     */
    private Handler handler;

    private SimpleAudioRecorder voiceRecorder;
    /**
     * Shared player instance; release is called whenever the screen is left.
     */
    private SimpleAudioPlayer voicePlayer = SimpleAudioPlayer.getInstance();
    /**
     * True once a recording of at least 5 seconds exists or a saved intro has been rendered; while
     * it is true, touches on the record area neither start nor stop recording.
     */
    private boolean isReady = false;
    /**
     * Selects the local recording (true) or the stored voiceIntro fetched with the user id (false)
     * in play(); when true, the back view also asks whether to save first.
     */
    private boolean playLocal = true;

    private String voiceIntro;
    /**
     * Length in milliseconds: from preferences it is seconds times 1000 (12 stored gives 12000),
     * from the recorder it is the value stopRecord returns.
     */
    private long recordVoiceLength;

    /**
     * True between asking the player to start and its onStart or onError callback; play() ignores
     * taps during that window.
     */
    private boolean isLoading = false;

    private Unbinder unbinder;

    private ProfileEditViewModel mProfileViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        // Binding has to come before the listener calls below, because the bound fields stay null
        // until then.
        this.unbinder = ButterKnife.bind(this);
        this.back.setOnClickListener(this);
        this.save.setOnClickListener(this);
        this.delvoice.setOnClickListener(this);
        vioceplay.setOnClickListener(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    long curTime = voicePlayer.getCurrentPlayPosition();
                    // Remaining time is the full length minus the player position, clamped at 0: a
                    // length of 12000 at position 4500 leaves 7500, shown as "0:07s".
                    setTimerText(Math.max(recordVoiceLength - curTime, 0));
                }
                super.handleMessage(msg);
            }

        };
        // The observer attached in syncProfileValues is tied to this activity's lifecycle, so it
        // stops delivering once the activity is destroyed.
        this.mProfileViewModel = ViewModelProviders.of(this).get(ProfileEditViewModel.class);
        syncProfileValues();
        // Permission is only requested here; the recorder is set up on the next line whatever the
        // user answers.
        checkRecordPermission();
        initAudioRecorder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Detaches this screen's listener from the shared recorder so later updates no longer call
        // into a destroyed activity.
        voiceRecorder.setOnAudioStatusUpdateListener(null);
        voicePlayer.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // With a local recording pending, dialog status 0 uploads it through MyProfile,
                // which finishes the screen on success; any other status discards the recording,
                // cleans up and leaves.
                if (playLocal) {
                    DialogUtil.ShowSaveDialog(this, new DialogUtil.TypeCallback() {
                        @Override
                        public void noticeType(int status) {
                            if (status == 0) {
                                load.setVisibility(View.VISIBLE);
                                load.playAnimation();
                                MyProfile();
                            } else {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                voiceRecorder.setOnAudioStatusUpdateListener(null);
                                voicePlayer.release();
                                finish();
                            }

                        }
                    });
                } else {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    voiceRecorder.setOnAudioStatusUpdateListener(null);
                    voicePlayer.release();
                    finish();
                }

                break;
            case R.id.vioceplay:
                play();
                break;
            // Shows the loader before the upload; MyProfile hides it again when there is no
            // recorded file.
            case R.id.save:
                load.setVisibility(View.VISIBLE);
                load.playAnimation();
                MyProfile();
                break;
            case R.id.delvoice:
                // Clears the voice on the profile model, in preferences and the local recording;
                // the flag makes the next render treat the screen as local so playLocal becomes
                // true.
                voiceRecorder.cancelRecord();
                PreferenceUtil.putIntPreference("voice_time", 0);
                recordVoiceLength = 0;
                mProfileViewModel.postProfileVoice("",0);
                PreferenceUtil.putSharedPreference("voice_intro","");
                isdelete =true;
                break;
        }

    }

    /**
     * Toggles playback: while audio is playing it stops it and restores the play icon and full
     * length; otherwise it shows the loader and starts either the local recording or the remote
     * intro, with the same listener handling start, stop and error.
     */
    private void play() {
        if (isLoading) {
            return;
        }
        if (voicePlayer.isAudioPlaying()) {
            voicePlayer.stopVoicePlaying(new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    showPlay();
                    voice_animator.pauseAnimation();
                    setTimerText(recordVoiceLength);
                }

                @Override
                public void onError() {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    showPlay();
                    voice_animator.pauseAnimation();
                    setTimerText(recordVoiceLength);
                }
            });
        } else {
            isLoading = true;
            voice_intro_loading.setVisibility(View.VISIBLE);
            SimpleAudioPlayer.OnAudioPlayListener playListener = new SimpleAudioPlayer.OnAudioPlayListener() {
                @Override
                public void onStart() {
                    isLoading = false;
                    voice_intro_loading.setVisibility(View.GONE);
                    vioceplay.setImageResource(R.mipmap.voice_pause);
                    save.setVisibility(View.VISIBLE);
                    voice_animator.playAnimation();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    };
                    // Ticks begin after 100 ms and repeat every 100 ms until a stop, error or exit
                    // cancels the timer.
                    mTimer = new Timer();
                    mTimer.schedule(task, 100, 100);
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
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    setTimerText(recordVoiceLength);
                    voice_animator.pauseAnimation();
                    voice_intro_loading.setVisibility(View.GONE);
                    showPlay();
                    ToastUtil.showLong(R.string.play_voice_intro_failed);
                }
            };
            if (playLocal) {
                voicePlayer.playVoice(playListener);
            } else {
                // Remote playback passes the stored voiceIntro and the user id read from
                // preferences.
                voicePlayer.playVoice(voiceIntro, PreferenceUtil.getSharedPreference("user_id"), 7, playListener);
            }
        }
    }

    /**
     * Returns true for every event so the whole gesture is consumed and ACTION_UP arrives here
     * after ACTION_DOWN; other actions, including ACTION_CANCEL, fall to the default branch and do
     * nothing.
     */
    @OnTouch(R.id.yuyin)
    boolean onVoiceIconTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isReady) {
                    holdtip.setVisibility(View.GONE);
                    time.setTextColor(getResources().getColor(R.color.black));
                    voiceRecorder.startRecord();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!isReady) {
                    stopVoiceRecord();
                }
                break;
            default:
                break;
        }
        return true;
    }


    private void syncProfileValues() {
        // The emitted profile is not read; each emission re-reads the two preference keys, so the
        // delete action's postProfileVoice("", 0) leads here and re-renders the record state.
        this.mProfileViewModel.getProfileEditLiveData().observe(this, profile -> {

            this.voiceIntro = PreferenceUtil.getSharedPreference("voice_intro");
            // Converts stored seconds to milliseconds; the multiplication is done in int before
            // widening to long.
            this.recordVoiceLength = PreferenceUtil.getIntPreference("voice_time") * 1000;
            renderVoiceView(voiceIntro, PreferenceUtil.getIntPreference("voice_time"));
        });
    }

    private void checkRecordPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.need_record_priv), 7001, perms);
        }
    }

    /**
     * A non-empty intro with a positive length shows the play state for the stored intro with
     * playLocal false; otherwise it shows the record state, where playLocal becomes true only
     * right after a delete, and the isdelete flag is consumed in doing so.
     */
    private void renderVoiceView(String voiceIntro, int voiceLength) {
        if (CommonUtil.empty(voiceIntro) == false && voiceLength > 0) {
            showPlay();
            voice_animator.pauseAnimation();
            isReady = true;
            playLocal = false;
            setTimerText(voiceLength * 1000L);
        } else {
            showRecord();
            save.setBackgroundResource(R.drawable.layout_border_gray10);
            isReady = false;
            if (isdelete){
                isdelete = false;
                playLocal = true;
            }else{
                playLocal = false;
            }
            time.setText("");
        }
    }


    /**
     * Builds a "m:ss" label from a millisecond count by reading it as a date, for example 65000 ms
     * gives "1:05s". The Calendar is in UTC, so no time zone offset shifts the minutes; lengths
     * of 60 minutes or more wrap back to 0.
     */
    private void setTimerText(long timer1) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timer1);
        calendar.setTime(date);
        double minutes = calendar.get(Calendar.MINUTE);
        double seconds = calendar.get(Calendar.SECOND);
        StringBuffer buffer = new StringBuffer();
        buffer.append(new DecimalFormat("0").format(minutes)).append(":").append(new DecimalFormat("00").format(seconds));
        voice_time.setText(buffer.toString()+"s");
    }
    /**
     * Uses the same UTC "m:ss" formatting as setTimerText but writes to the recording-time label
     * instead of the playback label.
     */
    private void setTimerTexttime(long timer1) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timer1);
        calendar.setTime(date);
        double minutes = calendar.get(Calendar.MINUTE);
        double seconds = calendar.get(Calendar.SECOND);
        StringBuffer buffer = new StringBuffer();
        buffer.append(new DecimalFormat("0").format(minutes)).append(":").append(new DecimalFormat("00").format(seconds));
        time.setText(buffer.toString()+"s");
    }

    private void showPlay() {
        play_pause.setVisibility(View.VISIBLE);
        vioceplay.setImageResource(R.mipmap.vioceplay);
        delvoice.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        yuyin.setVisibility(View.GONE);
        holdtip.setVisibility(View.GONE);
    }

    private void showRecord() {
        play_pause.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        yuyin.setVisibility(View.VISIBLE);
        holdtip.setVisibility(View.VISIBLE);
    }


    private void initAudioRecorder() {
        // The recorder is a shared instance; this listener replaces any earlier one and is cleared
        // on every exit path.
        this.voiceRecorder = SimpleAudioRecorder.getInstance();
        this.voiceRecorder.setOnAudioStatusUpdateListener(new SimpleAudioRecorder.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // A zero time clears the label instead of showing "0:00s".
                if (time == 0) {
                    VoiceActivity.this.time.setText("");
                } else {
                    setTimerTexttime(time);
                }
                // After this stop succeeds isReady is true, so the ACTION_UP that follows the long
                // press does nothing.
                if (time >= 60 * 1000) { // Time is too long, stop recording
                    stopVoiceRecord();
                }
            }

            @Override
            public void onStop() {
                voice_time.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Set only by the delete action and read once by renderVoiceView, which resets it.
     */
    private boolean isdelete =false;
    /**
     * Stops the recorder and keeps the length: if stopRecord returns 3200 the recording is too
     * short, so the record state and an alert are shown; if it returns 12800, 12 (integer
     * division) is stored as "voice_time", the save button is highlighted, and the label reads
     * "0:12s".
     */
    private void stopVoiceRecord() {
        if (!isReady) {
            long length = this.voiceRecorder.stopRecord();
            recordVoiceLength = length;
            if (length < 5 * 1000) {
                showRecord();
                time.setText("");
                DialogFactory.showAlertDialog(this, R.string.voice_too_short);
            } else {
                PreferenceUtil.putIntPreference("voice_time", (int) (length / 1000));
                save.setBackgroundResource(R.drawable.layout_border_main_color_bc);
                isReady = true;
                playLocal =true;
                setTimerText(recordVoiceLength);
                showPlay();
            }
        }
    }

    /**
     * Uploads the local file "audio_rec.amr" with the session token and stored "voice_time"; on a
     * result it stores the returned voice_intro and the length in the user holder, both preference
     * stores and the view model, then finishes. With no file, it hides the loader and shows a
     * toast.
     */
    private void MyProfile(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SessionManager.getSessionId());
        File audioFile = FileUtils.getLocalFile("audio_rec.amr", this);
        if (audioFile!= null && audioFile.exists()) {
            params.put("upload_voice", "voice");
            params.put("voice_time",""+PreferenceUtil.getIntPreference("voice_time"));
            LoadingUtils.uploadprofile(this, "home/my_profile", audioFile, params, load, new ResultCallBack() {
            @Override
            public void process(final JSONObject jsonResult) {
                try {
                    voiceIntro = jsonResult.optString("voice_intro");
                    int voiceLength = 0;
                    // Prefers this session's recording length, cast to int and divided down to
                    // seconds (12800 gives 12); otherwise it falls back to the seconds already in
                    // preferences.
                    if (recordVoiceLength!=0){
                        voiceLength= (int) (recordVoiceLength)/1000;
                    }else{
                        voiceLength = PreferenceUtil.getIntPreference("voice_time");
                    }
                    UserInfoHolder.getInstance().getProfile().setVoiceIntro(voiceIntro);
                    UserInfoHolder.getInstance().getProfile().setVoiceLength(voiceLength);
                    SharedPreferenceUtils.updatePreference("profile", "voice_intro", voiceIntro);
                    SharedPreferenceUtils.updatePreference("profile", "voice_time", voiceLength);
                    PreferenceUtil.putSharedPreference("voice_intro", voiceIntro);
                    if (recordVoiceLength!=0){
                        PreferenceUtil.putIntPreference("voice_time", (int) (recordVoiceLength)/1000);
                    }

                    mProfileViewModel.postProfileVoice(voiceIntro,voiceLength);
                    finish();
                } catch (Exception e) {
                    Log.e("VoiceIntro", "Update profile for voice intro failed.", e);
                }
            }
        });
        }else{
            load.cancelAnimation();
            load.setVisibility(View.GONE);
            ToastUtil.showLong("Please record first !");
        }
    }
    @Override
    public void  onBackPressed(){
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }


}
