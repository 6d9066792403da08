/*
 * Plays a saved recording as a mono 16-bit, single-file track at the recording's own sample rate.
 * Its one stream is the recorder's output file for the recording name, and any later index returns
 * null, which ends the sequence. If that file is missing, openFile returns null and nothing plays.
 */
package net.soltalia.horn.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.io.DataInputStream;

@SuppressWarnings("deprecation")
public class RecordingTrack extends SoundTrack {

    private Recording recording;

    public RecordingTrack(Context context, Recording recording) {
        super(context, recording.name, recording.sampleRate, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
        this.recording = recording;
    }

    @Override
    protected DataInputStream openStream(int streamIndex) {

        if (streamIndex == 0)
            return openFile(context, Recorder.getOutputFile(recording.name));
        else
            return null;
    }

    @Override
    public void createRingtone() {
        // The ringtone is a plain copy of the recording file, registered under the track name once
        // the copy succeeds.
        if (RingtoneUtils.copyFileToRingtone(context, Recorder.getOutputFile(recording.name), recording.name))
            RingtoneUtils.registerRingtone(context, this.name, "audio/x-wav");
    }

    @Override
    public void deleteRingtone() {
        RingtoneUtils.deleteRingtone(context, name);
    }

}
