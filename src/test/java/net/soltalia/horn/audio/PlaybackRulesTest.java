/*
 * Checks SoundTrack's part sequence and AudioPlayer's stop handling against the raw sound
 * resources. nextStream hands out whole WAV resources in order, steered by beginSegment and
 * endSegment. AudioPlayer.play writes their PCM to an AudioTrack, and Robolectric's shadow reports
 * each write to a listener. The tests rely on play having written everything by the time it
 * returns.
 */
package net.soltalia.horn.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.soltalia.horn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private byte[] bytes(InputStream in) throws IOException {
        // Closes the stream in every case, including the streams nextStream returns.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private byte[] raw(int resId) throws IOException {
        return bytes(context.getResources().openRawResource(resId));
    }

    private void assertNext(SoundTrack track, int resId) throws IOException {
        DataInputStream stream = track.nextStream();
        // The stream must yield the resource byte for byte, header included.
        assertArrayEquals(raw(resId), bytes(stream));
    }

    @Test
    public void segmentedTrackPlaysStartMiddlesWhileActiveThenEnd() throws IOException {
        SoundTrack horn = SoundTrack.createHorn1(context);
        horn.beginSegment();
        assertNext(horn, R.raw.horn_1_begin);
        // The middle keeps repeating for as long as the segment is active.
        assertNext(horn, R.raw.horn_1_middle);
        assertNext(horn, R.raw.horn_1_middle);
        horn.endSegment();
        assertNext(horn, R.raw.horn_1_end);
        // After the end part the track is used up and gives null.
        assertNull(horn.nextStream());

        SoundTrack bass = SoundTrack.createBass1(context);
        bass.beginSegment();
        assertNext(bass, R.raw.bass_1_def);
        assertNext(bass, R.raw.bass_1_def);
        bass.endSegment();
        assertNull("no end part: nothing follows the middle", bass.nextStream());
    }

    private byte[] play(AudioPlayer player, SoundTrack track) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (t, data, format) -> out.write(data, 0, data.length);
        // The listener is static on the shadow, so it is removed after play; otherwise later
        // writes would still land in this buffer.
        ShadowAudioTrack.addAudioDataListener(listener);
        player.play(track, 44100);
        ShadowAudioTrack.removeAudioDataListener(listener);
        return out.toByteArray();
    }

    private byte[] playStoppedAtOnce(SoundTrack track) {
        AudioPlayer player = new AudioPlayer(context);
        player.stop();
        return play(player, track);
    }

    @Test
    public void aStopEndsAOnePartSoundAtOnceAndAThreePartSoundWithItsEnd() throws IOException {
        // A stop issued before play cuts a one-part sound off after only 512 bytes.
        assertEquals(512, playStoppedAtOnce(SoundTrack.createCrash1(context)).length);

        ByteArrayOutputStream startThenEnd = new ByteArrayOutputStream();
        // Offset 44 skips each WAV header: a stopped three-part sound still plays its start and
        // end PCM, with no middle.
        startThenEnd.write(raw(R.raw.horn_1_begin), 44, raw(R.raw.horn_1_begin).length - 44);
        startThenEnd.write(raw(R.raw.horn_1_end), 44, raw(R.raw.horn_1_end).length - 44);
        assertArrayEquals(startThenEnd.toByteArray(), playStoppedAtOnce(SoundTrack.createHorn1(context)));
    }

    @Test
    public void aPlayerPlaysItsNextSoundWholeAfterAStoppedOne() throws IOException {
        AudioPlayer player = new AudioPlayer(context);
        player.stop();
        play(player, SoundTrack.createCrash1(context));
        byte[] crash = raw(R.raw.crash_1_def);
        // The earlier stop is used up by the first play, so the second play outputs the crash PCM
        // whole.
        assertArrayEquals(Arrays.copyOfRange(crash, 44, crash.length), play(player, SoundTrack.createCrash1(context)));
    }
}
