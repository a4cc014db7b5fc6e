/*
 * Records microphone audio into one fixed AMR file through a shared MediaRecorder and reports
 * loudness while it records. startRecord configures and starts the recorder, then begins a 100 ms
 * Handler loop that turns the peak amplitude into decibels for the listener. stopRecord and
 * cancelRecord release the recorder and set the field to null, which ends that loop. stopRecord
 * returns the elapsed time and keeps the file, while cancelRecord deletes it.
 */
package com.pelvolia.xdate.DialogUtils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.FileUtils;

import java.io.File;

/**
 *
 * the audio recorder.
 */
public class SimpleAudioRecorder {
    private static SimpleAudioRecorder instance;

    private final String TAG = "MediaRecord";
    public final static String AUDIO_FILE_NAME = "audio_rec.amr";
    public final static int MAX_LENGTH = 1000 * 60 * 10;// Maximum recording time of 10 minutes
    private File audioRecFile;

    /**
     * The first call also builds the Handler, which binds it to the looper of the calling thread.
     */
    public static SimpleAudioRecorder getInstance() {
        if (instance == null) {
            instance = new SimpleAudioRecorder();
        }
        return instance;
    }

    private SimpleAudioRecorder() {
        mMediaRecorder = new MediaRecorder();
        audioRecFile = FileUtils.getLocalFile(AUDIO_FILE_NAME, MyApplication.getContext());
    }

    /**
     * Returns null when nothing is on disk, such as after cancelRecord or deleteAudioRecFile.
     */
    public File getAudioRecFile() {
        if (audioRecFile != null && audioRecFile.exists()) {
            return audioRecFile;
        } else {
            return null;
        }
    }

    public void deleteAudioRecFile() {
        if (audioRecFile != null && audioRecFile.exists()) {
            audioRecFile.delete();
        }
    }

    private long startTime;
    private long endTime;

    private MediaRecorder mMediaRecorder;

    public void startRecord() {
        try {
            if (mMediaRecorder == null)
                mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source first, then the output format, then the encoder
            // settings and output file, all before prepare and start. A wrong order throws and
            // lands in the catch.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioSamplingRate(8000);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            Log.i(TAG, "Start record audio to " + audioRecFile.getPath());
            // A file left by the previous recording is deleted, and a missing one is created.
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

            updateMicStatus();
            Log.i(TAG, "Start record audio at " + startTime);
        } catch (Exception e) {
            Log.e(TAG, "Start record audio failed!" + e.getMessage(), e);
        }
    }

    /**
     * Returns 0 when no recorder exists, such as on a second stop in a row. Otherwise it returns
     * the milliseconds since start: a start at 10,000 and a stop at 13,500 give 3,500.
     */
    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0;
        }

        endTime = System.currentTimeMillis();
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStop();
            }
        } catch (RuntimeException e) {
            // If stop() throws, for example when nothing valid was recorded, the recorder is still
            // released and the partial file deleted, but onStop is not called.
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
     * Deletes the file even when no recorder was active, and never calls the listener.
     */
    public void cancelRecord() {
        if (mMediaRecorder != null) {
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
        }
        if (audioRecFile.exists()) {
            audioRecFile.delete();
        }

    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    /**
     * in callback, get the voice level according to {@linkplain MediaRecorder#getMaxAmplitude()}}。
     * after {@link #stopRecord()} ，file path can be got to do other things.
     */
    public static interface OnAudioStatusUpdateListener {
    	/*
    	 * @param db volume in decibels
    	 * @param time recording time
    	 */
        public void onUpdate(double db, long time);
        /**
         * call after {@link #stopRecord()}
         */
        public void onStop();
    }

    /**
     * status listener
     * @param audioStatusUpdateListener
     */
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * update status.
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // With BASE at 1, a peak amplitude of 1000 gives a ratio of 1000, and 20 * log10(1000)
            // = 60 dB.
            double ratio = (double)mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;
            // Peaks of 1 or less send no update, so every reported value is above 0 dB.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (null != audioStatusUpdateListener) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            // The loop continues while the recorder is non-null and ends on the first tick after
            // stop or cancel.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * Reference amplitude for the ratio; raising it to 10 would report that 1000 peak as 40 dB.
     */
    private int BASE = 1;
    private int SPACE = 100;// 間隔取樣時間

    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
}
