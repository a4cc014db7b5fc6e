package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.event.UpdateVideoTimeEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The answered call (started after video/answer with extras v_session, v_token, uid, name, head).
 * The video needs the OpenTok SDK, which is not part of this build, so the screen shows the peer
 * and the call's running time. Hanging up (button or back) ends the call and posts
 * UpdateVideoTimeEvent with its length, which ChatActivity adds to the conversation.
 */
public class VideoCallActivity extends BaseActivity {

    /**
     * Bound to the main looper so tick can update timeView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView timeView;
    private long startTime;
    private boolean ended = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeView.setText(getDuration());
            // Reschedules itself every second until removed in hangUp or onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

        String uid = getIntent().getStringExtra("uid");
        String head = getIntent().getStringExtra("head");
        ((TextView) findViewById(R.id.video_call_name)).setText(getIntent().getStringExtra("name"));
        if (!CommonUtil.empty(head)) {
            GlideUtils.setHeadImagView((ImageView) findViewById(R.id.video_call_head),
                    PhotoUtils.getImageUrl(head, 1, uid), this);
        }
        timeView = findViewById(R.id.video_call_time);
        findViewById(R.id.video_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        // elapsedRealtime is unaffected by wall-clock changes and keeps counting through device
        // sleep.
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    /**
     * Elapsed call time as "mm:ss", or "h:mm:ss" from one hour on.
     */
    private String getDuration() {
        // Integer division truncates, so 59.9 s shows as "00:59".
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        if (seconds >= 3600) {
            // 3725 s gives "1:02:05"; below an hour 754 s gives "12:34".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void hangUp() {
        // Guards against posting the duration twice when back and the button both fire.
        if (!ended) {
            ended = true;
            // The tick stops first; the posted duration is the time at hang-up.
            handler.removeCallbacks(tick);
            EventBus.getDefault().post(new UpdateVideoTimeEvent(getString(R.string.video_call_duration, getDuration())));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops the tick when the screen closes without hangUp, in which case no
        // UpdateVideoTimeEvent is posted.
        handler.removeCallbacks(tick);
    }
}
