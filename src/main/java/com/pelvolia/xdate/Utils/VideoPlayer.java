/*
 * Plays the ringtone.wav asset in a loop on the music stream through one static MediaPlayer, and
 * Cancel stops and releases it. Because Play and Cancel share that field, Cancel acts only on the
 * player created by the most recent Play.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class VideoPlayer {
    private static MediaPlayer myMediaPlayer;
    public static void Play(Context mContext){
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
            .AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);
        AssetFileDescriptor fd = null;
        try {
            fd=mContext.getAssets().openFd("ringtone.wav");
            myMediaPlayer=new MediaPlayer();
            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            myMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd
                .getLength());
            myMediaPlayer.prepare();
            // Looping keeps playback going until Cancel is called.
            myMediaPlayer.setLooping(true);
            myMediaPlayer.start();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void Cancel(){
        if(myMediaPlayer!=null){
            myMediaPlayer.stop();
            myMediaPlayer.reset();
            myMediaPlayer.release();
            // A released MediaPlayer cannot be used again; nulling the field makes later Cancel
            // calls do nothing.
            myMediaPlayer=null;
        }
    }
}
