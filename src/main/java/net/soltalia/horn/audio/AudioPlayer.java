/*
 * Plays one SoundTrack at a time by handing it to a PlaybackTask, which builds the AudioTrack
 * stored in track and releases it when done. The playing flag makes a second play call return
 * without effect until the task clears it. stop only sets stopRequested, which the task checks
 * after each buffer it writes.
 */
package net.soltalia.horn.audio;

import android.content.Context;
import android.media.AudioTrack;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

/**
 * Plays one SoundTrack at a time. PlaybackTask sets the track field below and clears playing and
 * stopRequested when it finishes.
 */
public class AudioPlayer {

    static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "AudioTrackHelper");

    private Thread thread;
    private Context context;
    private SoundTrack currentTrack;

    AudioTrack track;
    boolean stopRequested = false;
    boolean playing = false;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void stop() {
        log.info("stop", String.format("IsPlaying = %s", playing));
        stopRequested = true;
    }

    /**
     * Does nothing when no playback holds a track, and a failure is only logged.
     */
    public void setPlaybackRate(int rate){
        if(track != null) {
                try {
                track.setPlaybackRate(rate);
            } catch(Exception e) {
                log.warn("setPlayBackRate", "");
            }
        }
    }

    public void play(SoundTrack track, int rate) {

        if (playing == true) return;

        playing = true;

        this.currentTrack = track;

        PlaybackTask task = new PlaybackTask(this, track, rate);
        thread = new Thread(task);
        thread.run();
    }
}
