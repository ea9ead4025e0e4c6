/*
 * Reacts to content-change notifications by stopping SMSServices when the music-stream volume
 * differs from its level when this observer was created.
 */
package com.garneren.caller.name.talker.listener;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.garneren.caller.name.talker.services.SMSServices;

// Stops the text-message announcement when the media volume changes (a volume key was pressed).
public class VolumeDetecor extends ContentObserver {
    private Context mContext;
    private AudioManager audioManager;
    /**
     * Captured once in the constructor and never updated, so each comparison is against the
     * starting level.
     */
    private int previousVolume;

    public VolumeDetecor(Context context, Handler handler) {
        super(handler);
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes to unrelated settings leave the volume equal and are ignored.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != previousVolume) {
            mContext.stopService(new Intent(mContext, SMSServices.class));
        }
    }
}
