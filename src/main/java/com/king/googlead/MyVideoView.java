/*
 * The VideoView that shows the ad; playMusic takes the audio focus for the ad's sound.
 */
package com.king.googlead;

import android.content.Context;
import android.media.AudioManager;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public void playMusic() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
