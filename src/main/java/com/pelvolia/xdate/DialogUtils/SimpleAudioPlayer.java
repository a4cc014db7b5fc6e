/*
 * A process-wide single player for voice clips. It plays either a remote voice URL through the
 * application's proxy cache server or the local recording audio_rec.amr. Preparation is
 * asynchronous: the listener gets onStart once prepared, onStop on completion or explicit stop,
 * and onError after a failure. An unknown-type error triggers one retry, guarded by mRetrying.
 * stopVoicePlaying and release free the MediaPlayer and null it, and the next playVoice creates a
 * fresh one.
 */
package com.pelvolia.xdate.DialogUtils;

import android.media.MediaPlayer;
import android.util.Log;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 用于录音按住试听和点击音频控件试听的音频播放器
 */
public class SimpleAudioPlayer {
    private final String TAG = "MediaPlayer";
    public interface OnAudioPlayListener {
        public void onStart();

        public void onError();

        public void onStop();
    }

    private MediaPlayer mMediaPlayer;
    private File audioRecFile;
    private static SimpleAudioPlayer instance;
    /**
     * True while the one allowed retry is in progress; cleared when preparation succeeds or the
     * final error is reported.
     */
    private boolean mRetrying;

    private SimpleAudioPlayer() {
        mMediaPlayer = new MediaPlayer();
        audioRecFile = FileUtils.getLocalFile("audio_rec.amr", MyApplication.getContext());
    }

    /**
     * Created on first call; every later call returns the same object, so the player and the retry
     * flag are shared by all callers.
     */
    public static SimpleAudioPlayer getInstance() {
        if (instance == null) {
            instance = new SimpleAudioPlayer();
        }
        return instance;
    }

    /**
     * A null URL selects the local recording file.
     */
    public void playVoice(OnAudioPlayListener listener) {
        playVoice(null, listener);
    }

    public void playVoice(String voiceFileName, String userId, int voiceType, OnAudioPlayListener listener) {
        // Types without a case in MediaUtils give "", which is not null, so the remote branch
        // still runs with it.
        String voiceUrl = MediaUtils.getMediaUrl(voiceFileName, voiceType, userId);
        playVoice(voiceUrl, listener);
    }

    private void playVoice(final String url, final OnAudioPlayListener listener) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (url != null) {
                String proxyUrl = MyApplication.getProxyCacheServer().getProxyUrl(url);
                Log.i(TAG, "play " + url);
                // reset() is needed before setDataSource when the player was used before; the
                // local-file branch calls it too.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(proxyUrl);
            } else if (audioRecFile != null) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(audioRecFile.getPath());
            } else {
                // With neither a URL nor a local file, nothing plays and the listener hears
                // nothing.
                return;
            }
            //异步播放
            mMediaPlayer.setOnPreparedListener(mp -> {
                mRetrying = false;
                mp.start();
                if (listener != null) {
                    listener.onStart();
                }
            });
            // Completion goes through stopVoicePlaying, so the player is released and must be
            // recreated on the next play.
            mMediaPlayer.setOnCompletionListener(mp ->  stopVoicePlaying(listener));
            //设置播放出错监听事件
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Example: a first MEDIA_ERROR_UNKNOWN sets mRetrying and plays the same URL
                // again; a second one, or any other error code, reports onError.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && !mRetrying) {
                    mRetrying = true;
                    mMediaPlayer.reset();
                    playVoice(url, listener);
                } else {
                    mRetrying = false;
                    if (listener != null) {
                        listener.onError();
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Play voice failed, url: " + url, e);
        }
    }

    public boolean isAudioPlaying() {
        if (mMediaPlayer == null ) {
            return false;
        }
            return mMediaPlayer.isPlaying();
    }

    public int getCurrentPlayPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * 停止播放并释放播放器
    **/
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
        } catch (Exception e) {
            Log.e(TAG, "Stop play voice failed", e);
        } finally {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 释放一下mediaplayer资源
    **/
    public void release() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } finally {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
