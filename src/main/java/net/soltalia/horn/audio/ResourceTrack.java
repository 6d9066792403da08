/*
 * Plays a single raw resource as a track. Stream index 0 opens the resource and every later index
 * returns null, so the sequence ends after one pass. The ringtone is deleted by name, which
 * removes both the media entry and the file.
 */
package net.soltalia.horn.audio;

import android.content.Context;

import java.io.DataInputStream;

public class ResourceTrack extends SoundTrack {

    private int resId;

    public ResourceTrack(Context context, String name, int resId, int sampleRate,
                         int audioFormat, int channelConfig, boolean singleFile){
        super(context, name, sampleRate, audioFormat, channelConfig, singleFile);

        this.resId = resId;
    }

    @Override
    protected DataInputStream openStream(int streamIndex) {

        if (streamIndex == 0)
            return openResource(context, resId);
        else
            return null;
    }

    @Override
    public void createRingtone() {
        // The resource is copied unchanged, so it must already be WAV data to match the
        // "audio/x-wav" type.
        if (RingtoneUtils.copyRawToRingtone(context, resId, name))
            RingtoneUtils.registerRingtone(context, name, "audio/x-wav");
    }

    @Override
    public void deleteRingtone() {
        RingtoneUtils.deleteRingtone(context, name);
    }
}
