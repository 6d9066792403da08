package net.soltalia.horn.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;

/**
 * Streams a SoundTrack's sample data into a new AudioTrack one stream at a time, until the track
 * returns no stream or a stop ends it.
 */
class PlaybackTask implements Runnable {

    private final SoundTrack track;
    private final int rate;
    final AudioPlayer player;

    PlaybackTask(AudioPlayer player, SoundTrack track, int rate){
        this.player = player;
        this.track = track;
        this.rate = rate;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        try {

            DataInputStream stream = null;
            byte[] buffer = new byte[512];
            int bytesRead;

            int bufferSize;
            bufferSize = AudioTrack.getMinBufferSize(track.sampleRate,
                    track.channelConfig,
                    track.audioFormat);

            // Doubles the minimum buffer, for example a minimum of 3528 bytes becomes 7056.
            bufferSize *= 2;

            player.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    track.sampleRate,
                    track.channelConfig,
                    track.audioFormat,
                    bufferSize,
                    AudioTrack.MODE_STREAM);

            // The track is started before any data is written. In stream mode, output begins as
            // writes arrive.
            player.track.play();
            player.track.setPlaybackRate(rate);

            // ----------------------------------------------------
            // Play every stream
            // ----------------------------------------------------

            track.beginSegment();

            stream = track.nextStream();

            while (stream != null) {

                try {
                    // Skips the 44-byte WAV header so that only sample data reaches the
                    // AudioTrack.
                    stream.skip(44); // skip header...
                } catch (Exception e) {
                    AudioPlayer.log.error("run", "Skipping input stream header", e);
                }

                boolean endOfStream = false;

                while (!endOfStream) {

                    try {
                        bytesRead = stream.read(buffer, 0, buffer.length);

                        // read returns -1 only at the end. A read of 0 bytes writes nothing and
                        // the loop goes on.
                        if (bytesRead <= -1) {
                            endOfStream = true;
                        } else {
                            player.track.write(buffer, 0, bytesRead);

                            // A stop request ends the segment. A single file stops right away,
                            // other tracks play the current stream to its end.
                            if (player.stopRequested) {
                                // For a segmented track, this makes the next openStream return the
                                // end sound instead of another middle.
                                track.endSegment();
                                if (track.singleFile) endOfStream = true;
                            }
                        }
                    } catch (Exception e) {
                        AudioPlayer.log.error("play", "Problem while reading buffer", e);
                        endOfStream = true;
                    }
                }

                // Closes the stream just read before nextStream opens the next one.
                track.close();

                // A stopped single file is not continued
                if (track.singleFile && !track.isSegmentActive()) break;

                stream = track.nextStream();
            }

            track.close();

            // Stop, then release, then null, so that setPlaybackRate no longer reaches the
            // released track.
            player.track.stop();
            player.track.release();
            player.track = null;

        } catch (Exception e) {
            AudioPlayer.log.error("play", "", e);
            // A failed playback releases its track too.
            track.close();
            if (player.track != null) {
                player.track.release();
                player.track = null;
            }
        }

        // Also runs after an exception, so a failed playback does not block later play calls. A
        // stop ends only this playback; the next one starts unstopped.
        player.playing = false;
        player.stopRequested = false;
    }
}
