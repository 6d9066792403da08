/*
 * Checks how RingtoneUtils and SoundTrack build ringtone files. A merge joins the PCM of several
 * WAV resources under one new 44-byte header, and the test compares it with the parts' own data,
 * headers skipped. A recording's ringtone is a plain copy of its take file. Each test deletes the
 * file it made.
 */
package net.soltalia.horn.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import net.soltalia.horn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aMergedRingtoneIsOneWavOfStartMiddleAndEnd() throws Exception {
        int[] parts = {R.raw.horn_2_start, R.raw.horn_2_middle, R.raw.horn_2_end};
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int part : parts) {
            try (InputStream in = context.getResources().openRawResource(part)) {
                // Skips the 44-byte header so that only PCM goes into the expected data.
                in.skip(44);
                data.write(in.readAllBytes());
            }
        }
        File file = RingtoneUtils.getRingtoneFile("MergedForTest");
        try {
            RingtoneUtils.mergeWavResourcesToRingtone(context, parts, "MergedForTest");
            ByteBuffer merged = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int length = data.size();
            assertEquals(44 + length, merged.capacity());
            // The header sizes follow the joined length: the RIFF size is 36 + length and the data
            // size is length.
            assertEquals(36 + length, merged.getInt(4));
            assertEquals(44100, merged.getInt(24));
            assertEquals(length, merged.getInt(40));
            ByteBuffer expected = ByteBuffer.wrap(data.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            // Steps one 16-bit little-endian sample at a time, letting each differ by at most 1
            // from its source.
            for (int i = 0; i < length; i += 2) {
                assertTrue("sample " + i / 2, Math.abs(expected.getShort(i) - merged.getShort(44 + i)) <= 1);
            }
        } finally {
            file.delete();
        }
    }

    @Test
    public void aRecordingsRingtoneIsACopyOfItsFile() throws Exception {
        Recording recording = new Recording();
        recording.name = "CopiedForTest";
        recording.sampleRate = 44100;
        Recorder.ensureDirectory();
        byte[] take = new byte[300];
        // One non-zero byte marks the content; the 300 bytes are not a valid WAV, yet the copy
        // must match exactly.
        take[7] = 42;
        Files.write(new File(Recorder.getOutputFile(recording.name)).toPath(), take);
        File ringtone = RingtoneUtils.getRingtoneFile(recording.name);
        try {
            SoundTrack.createRecording(context, recording).refreshRingtone();
            assertArrayEquals(take, Files.readAllBytes(ringtone.toPath()));
        } finally {
            ringtone.delete();
        }
    }
}
