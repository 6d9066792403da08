/*
 * Checks Recording's stored list and Recorder's file handling. Recordings are saved and loaded as
 * an ordered list through the context, then reordered and pruned by index. Recorder maps a take
 * name to a WAV path under external storage, renames the file on register and builds its 44-byte
 * header.
 */
package net.soltalia.horn.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String names(List<Recording> recordings) {
        StringBuilder names = new StringBuilder();
        for (Recording recording : recordings) names.append(recording.name);
        return names.toString();
    }

    @Test
    public void theStoredListKeepsOrderAndFieldsAndMovesAndRemovesByPosition() {
        // A fresh app starts with no stored recordings.
        assertTrue(Recording.loadAll(context).isEmpty());
        List<Recording> list = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C", "D"}) {
            Recording recording = new Recording();
            recording.name = name;
            // Using the name's char code (A is 65) makes each durationMillis distinct, so the
            // check on C shows that fields stay with their own record.
            recording.durationMillis = name.charAt(0);
            list.add(recording);
        }
        Recording.saveAll(context, list);
        List<Recording> loaded = Recording.loadAll(context);
        assertEquals("ABCD", names(loaded));
        assertEquals('C', loaded.get(2).durationMillis);

        // move removes at the first index and inserts at the second: ABCD with 0 to 3 gives BCDA.
        // Then 3 to 1 takes A out of BCDA and puts it back at index 1, giving BACD.
        Recording.move(loaded, 0, 3);
        assertEquals("BCDA", names(loaded));
        Recording.move(loaded, 3, 1);
        assertEquals("BACD", names(loaded));
        Recording.removeAt(loaded, 2);
        assertEquals("BAD", names(loaded));
    }

    @Test
    public void aTakeIsAWavFileUnderExternalStorageThatKeepsItsNameOnRegister() throws Exception {
        assertEquals(new File(Environment.getExternalStorageDirectory(), "horn/Take.wav").getAbsolutePath(),
                Recorder.getOutputFile("Take"));
        // The folder must exist before createNewFile, which throws otherwise.
        Recorder.ensureDirectory();
        new File(Recorder.getOutputFile("Take")).createNewFile();
        Recorder.register("Take", "Kept");
        assertFalse(Recorder.exists("Take"));
        assertTrue(Recorder.exists("Kept"));
        Recorder.delete("Kept");
        assertFalse(Recorder.exists("Kept"));

        // These are standard little-endian WAV fields: the size at offset 4 is 36 + 1000 = 1036.
        // Offset 22 holds one channel, 24 holds 44100 Hz, and 28 holds the byte rate 44100 × 1 × 2
        // = 88200. Offset 34 holds 16 bits per sample and 40 holds the data length.
        ByteBuffer header = ByteBuffer.wrap(Recorder.wavHeader(1000)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, header.capacity());
        assertEquals(1036, header.getInt(4));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals(1000, header.getInt(40));
    }
}
