/*
 * Records microphone audio to one AMR file and plays remote voice clips through MediaPlayer.
 * startRecord configures the recorder, replaces the file and starts a polling loop. Every 100 ms
 * that loop reports a decibel level to the status listener, until stopRecord or cancelRecord
 * releases the recorder and sets it to null. stopRecord returns the elapsed milliseconds and keeps
 * the file, while cancelRecord always deletes it. Playback passes the resolved URL through the
 * application's proxy cache and prepares asynchronously; completion or an explicit stop releases
 * the player, and the next play creates a new one.
 */
package com.pelvolia.xdate.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

import java.io.File;
import java.io.IOException;

public class AudioHelper {

    private final java.lang.String TAG = "MediaRecord";

    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * One output file shared by every recording; each startRecord overwrites it.
     */
    private File audioRecFile;

    public static final String AUDIO_FILE_NAME = "audio_rec.amr";
    public static String AUDIO_FILE = System.currentTimeMillis() + "";

    /**
     * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), handed to setMaxDuration.
     */
    public static final int MAX_LENGTH = 1000 * 60 * 10;
    /**
     * Set when recording starts; used both for the duration stopRecord returns and for the elapsed
     * time passed with each level update.
     */
    private long startTime;
    private long endTime;

    public interface OnAudioPlayListener {
        void onStart();

        void onStop();

        void onError();
    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public interface OnAudioStatusUpdateListener {
        public void onUpdate(double db, long time);

        public void onStop();
    }

    private final Handler mHandler = new Handler();
    /**
     * updateMicStatus posts this runnable back to mHandler, so it keeps rescheduling itself until
     * mMediaRecorder becomes null.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Both media objects are created here; the record and play paths recreate them if an earlier
     * stop released them.
     */
    public AudioHelper(Context context) {
        super();
        mContext = context;
        mMediaRecorder = new MediaRecorder();
        mMediaPlayer = new MediaPlayer();
        audioRecFile = FileUtils.getFile(AUDIO_FILE_NAME, mContext);
    }

    /**
     * MediaRecorder needs source, format and encoder set before setOutputFile and prepare, in this
     * order. Any failure, such as a missing permission or busy microphone, is only logged: the
     * caller gets no signal and the polling loop does not start.
     */
    public void startRecord() {
        try {
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioSamplingRate(8000);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            Log.i(TAG, "Start record audio to " + audioRecFile.getPath());

            // An existing file is deleted and a missing one is created; either way the recorder
            // then writes to this path.
            if (audioRecFile.exists()) {
                audioRecFile.delete();
            } else {
                audioRecFile.createNewFile();
            }
            mMediaRecorder.setOutputFile(audioRecFile.getPath());
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            // Starts the level polling loop, which runs on mHandler for as long as the recorder
            // field is non-null.
            updateMicStatus();
            Log.i(TAG, "Start record audio at " + startTime);
        } catch (final Exception ex) {
            Log.e(TAG, "Start record audio failed!" + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the recording length in wall-clock milliseconds, or 0 when no recorder exists. If
     * stop throws a RuntimeException, the file is deleted and onStop is not called, but the
     * elapsed time is still returned.
     */
    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0L;
        }

        endTime = System.currentTimeMillis();

        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Clearing the field ends the polling loop at its next tick and turns later stop or
            // cancel calls into no-ops.
            mMediaRecorder = null;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStop();
            }
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (audioRecFile.exists()) {
                audioRecFile.delete();
            }
        }
        return endTime - startTime;
    }

    /**
     * Unlike stopRecord, deletes the output file whether or not stop succeeds and notifies no
     * listener.
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (audioRecFile.exists()) {
            audioRecFile.delete();
        }
    }

    /**
     * Reset lets a reused player take a new source. prepareAsync returns at once; playback and
     * listener.onStart both happen in the prepared callback.
     */
    public void playVoice(String host, String voicePath, final OnAudioPlayListener listener) {

        String url = PhotoUtils.getImageUrl(host, 5, voicePath);
        Log.e(TAG, url);
        String proxyUrl = MyApplication.getProxyCacheServer().getProxyUrl(url);
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(proxyUrl);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayer.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stopVoicePlaying(listener);
                }
            });

            // Returning false lets MediaPlayer go on to call the completion listener, which
            // releases the player through stopVoicePlaying.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return false;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (final IOException e) {
            Log.e(TAG, "Play voice failed, url: " + url, e);
        }
    }

    public boolean isAudioPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    /**
     * The player is always released and the field nulled, even when stop fails; listener.onStop
     * runs only if stop and reset succeed.
     */
    public void stopVoicePlaying(OnAudioPlayListener listener) {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            if (listener != null) {
                listener.onStop();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Stop play voice failed", ex);
        } finally {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }


    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间

    /**
     * Turns the peak amplitude since the last call into decibels: with BASE 1, an amplitude of
     * 1000 gives 20 * log10(1000) = 60 dB. Samples of 1 or less are not reported, but the next
     * poll is still scheduled SPACE (100) ms later.
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            if (ratio > 1) {
                double db = 20 * Math.log10(ratio);// 分贝
                if (null != audioStatusUpdateListener) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }
}
