/*
 * Drives the recording flow end to end: the main screen opens the recordings list, whose dialog
 * records from the microphone, checks the name and saves the take, and the list supports
 * reordering and deleting. The microphone is an AudioRecord source fed from a queue, and hear
 * keeps the test thread in step with the Recorder's worker through two shared counters. Existing
 * recordings are set up directly through Recording.saveAll, with empty files on disk.
 */
package net.soltalia.horn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.soltalia.horn.audio.Recorder;
import net.soltalia.horn.audio.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /** What the microphone hears: each chunk a test pushes, then silence with no data. */
    private final BlockingQueue<byte[]> microphone = new LinkedBlockingQueue<>();
    /**
     * Counts every read the recorder makes, with or without a chunk.
     */
    private final AtomicInteger reads = new AtomicInteger();
    /**
     * The number of the read that last handed over a chunk; volatile because the recorder's worker
     * writes it while the test thread polls it.
     */
    private volatile int handedAt;
    private ActivitySoundPad main;

    @Before
    public void start() {
        // Every AudioRecord reads from the queue; a read waits at most 5 ms and returns 0 when
        // nothing was pushed, which the recorder treats as no data.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int read = reads.incrementAndGet();
                try {
                    byte[] chunk = microphone.poll(5, TimeUnit.MILLISECONDS);
                    if (chunk == null) return 0;
                    // Set before the data is returned, so hear knows which read carried its chunk.
                    handedAt = read;
                    System.arraycopy(chunk, 0, data, offset, chunk.length);
                    return chunk.length;
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        });
        main = AppHost.start().get();
    }

    private static byte[] samples(int seed) {
        byte[] chunk = new byte[1000];
        // Each seed gives a distinct, repeatable pattern: seed 3 gives 0, 3, 6 and so on, wrapping
        // within a byte.
        for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) (i * seed);
        return chunk;
    }

    private static void store(String... names) throws Exception {
        List<Recording> all = new ArrayList<>();
        Recorder.ensureDirectory();
        for (String name : names) {
            Recording recording = new Recording();
            recording.name = name;
            recording.sampleRate = 44100;
            recording.durationMillis = 5000;
            all.add(recording);
            // Empty files are enough, since these tests only check whether a recording's file
            // exists.
            new File(Recorder.getOutputFile(name)).createNewFile();
        }
        // Saved in the order given, which storedNames reads back.
        Recording.saveAll(RuntimeEnvironment.getApplication(), all);
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Recording recording : Recording.loadAll(RuntimeEnvironment.getApplication())) names.add(recording.name);
        return names;
    }

    /** Opens the recordings screen with the main screen's button or menu item, as the app starts it. */
    private ActivityListRecord openRecordings(int id, boolean viaMenu) {
        if (viaMenu) shadowOf(main).clickMenuItem(id); else main.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits hold the request code; a request started from a fragment keeps
        // extra bits above them.
        assertEquals(2001, started.requestCode & 0xffff);
        // The list is built from the intent the main screen sent, as the system would launch it.
        ActivityListRecord list = Robolectric.buildActivity(ActivityListRecord.class, started.intent).setup().get();
        AppHost.idle();
        return list;
    }

    private static RecordDialogFragment dialogOf(ActivityListRecord list) {
        // The record dialog is found under the empty tag.
        return (RecordDialogFragment) list.getSupportFragmentManager().findFragmentByTag("");
    }

    private static void click(RecordDialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        AppHost.idle();
    }

    /** Feeds a chunk, waits for the recorder's next read (after its write and update), then runs the update. */
    private void hear(byte[] chunk) throws Exception {
        // MAX_VALUE keeps the loop waiting until some read takes this chunk.
        handedAt = Integer.MAX_VALUE;
        microphone.add(chunk);
        // If read 7 takes the chunk, the loop ends when read 8 begins, which happens only after
        // the recorder has written read 7's bytes and posted its update.
        for (int wait = 0; reads.get() <= handedAt; wait++) {
            if (wait > 5000) throw new AssertionError("the recorder stopped reading");
            Thread.sleep(1);
        }
        // Runs the posted onUpdate and anything else queued on the main looper.
        AppHost.idle();
    }

    /** Records the chunks and stops, leaving the dialog at its name field. */
    private RecordDialogFragment take(ActivityListRecord list, byte[]... chunks) throws Exception {
        RecordDialogFragment dialog = dialogOf(list);
        click(dialog, R.id.btnStartStopRecording);
        for (byte[] chunk : chunks) hear(chunk);
        click(dialog, R.id.btnStartStopRecording);
        // A visible name field means the take has ended and the dialog is waiting for a name.
        assertEquals(View.VISIBLE, dialog.nameEdit.getVisibility());
        return dialog;
    }

    private static void name(RecordDialogFragment dialog, String name) {
        dialog.nameEdit.setText(name);
        click(dialog, R.id.btnOK);
    }

    private static ListView listView(ActivityListRecord list) {
        return list.findViewById(android.R.id.list);
    }

    private static String row(ActivityListRecord list, int position, int id) {
        ListView view = listView(list);
        // Binds a fresh row straight from the adapter, so the text does not depend on what the
        // list has laid out.
        View row = view.getAdapter().getView(position, null, view);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTakeIsRecordedNamedAndSavedFirst() throws Exception {
        // An existing recording shows that the new take is stored before it.
        store("Old");
        ActivityListRecord list = openRecordings(R.id.btnRecord, false);
        RecordDialogFragment dialog = dialogOf(list);
        // Before recording starts the dialog can be dismissed; once data arrives it cannot.
        assertTrue("dismissable before Start", dialog.isCancelable());
        click(dialog, R.id.btnStartStopRecording);
        hear(samples(3));
        assertFalse(dialog.isCancelable());
        // Two seconds pass on the main looper's clock; the next update shows 2 in the stop
        // message, and the saved row later reads 2 seconds.
        shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hear(samples(5));
        assertEquals(list.getString(R.string.record_stop_message).replace("%d", "2"), dialog.mainText.getText().toString());
        click(dialog, R.id.btnStartStopRecording);
        name(dialog, "Cheer");

        // The new take goes to the front of the stored list and of the screen's list.
        assertEquals(Arrays.asList("Cheer", "Old"), storedNames());
        assertEquals("2 seconds", row(list, 0, R.id.row_description));
        assertEquals("Cheer", row(list, 0, R.id.row_title));
        assertFalse("dismissed", dialog.isAdded());
        byte[] file = Files.readAllBytes(new File(Recorder.getOutputFile("Cheer")).toPath());
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        heard.write(samples(3));
        heard.write(samples(5));
        // After its 44-byte header the file holds exactly the two 1000-byte chunks in order, and
        // it begins with RIFF.
        assertArrayEquals(heard.toByteArray(), Arrays.copyOfRange(file, 44, file.length));
        assertEquals("RIFF", new String(file, 0, 4));
    }

    @Test
    public void anEmptyTooLongOrTakenNameIsRefusedAndTheDialogStays() throws Exception {
        store("Old");
        RecordDialogFragment dialog = take(openRecordings(R.id.action_record, true), samples(2));
        // Each pair is a name and the resource name of the title that refuses it: a blank name,
        // sixteen characters, and a name already stored.
        String[][] refusals = {{"  ", "record_no_name_title"}, {"sixteen-letters!", "record_name_too_long_title"},
                {"Old", "record_exists_title"}};
        for (String[] refusal : refusals) {
            name(dialog, refusal[0]);
            // Looks up the title by resource name so the table can hold plain strings.
            int title = main.getResources().getIdentifier(refusal[1], "string", main.getPackageName());
            assertEquals(main.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // Every refusal leaves the dialog showing, and nothing is saved.
            assertTrue("kept", dialog.getDialog().isShowing());
        }
        assertEquals(Arrays.asList("Old"), storedNames());
    }

    @Test
    public void the31stSecondEndsTheTakeAndCancelDeletesIt() throws Exception {
        RecordDialogFragment dialog = dialogOf(openRecordings(R.id.btnRecord, false));
        click(dialog, R.id.btnStartStopRecording);
        // Advancing 31 seconds and then hearing one more chunk lets the next update end the take
        // on its own.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(31));
        hear(samples(1));
        assertEquals(View.VISIBLE, dialog.nameEdit.getVisibility());
        // The unnamed take is kept under this file name until it is named or cancelled.
        assertTrue(Recorder.exists("horn_default_horn"));
        // Cancel removes that file, closes the dialog and stores nothing.
        click(dialog, R.id.btnCancel);
        assertFalse(Recorder.exists("horn_default_horn"));
        assertFalse("dismissed", dialog.isAdded());
        assertTrue(storedNames().isEmpty());
    }

    @Test
    public void draggingARowMovesItAndTheStoredOrderFollows() throws Exception {
        store("A", "B", "C");
        ActivityListRecord list = openRecordings(R.id.action_recordings, true);
        ((DragSortListView) listView(list)).moveItem(0, 2);
        assertEquals(Arrays.asList("B", "C", "A"), storedNames());
        assertEquals("A", row(list, 2, R.id.row_title));
    }

    @Test
    public void flingingARowAsksNoKeepsItYesDeletesItAndItsFile() throws Exception {
        store("A", "B");
        ActivityListRecord list = openRecordings(R.id.action_recordings, true);
        DragSortListView view = (DragSortListView) listView(list);
        // removeItem is what a fling triggers; after a second on the clock the app asks for
        // confirmation.
        view.removeItem(0);
        shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No puts the row back and leaves storage as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("A", "B"), storedNames());
        assertEquals(2, view.getAdapter().getCount());

        view.removeItem(1);
        shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Yes deletes B from storage, removes its file and leaves one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("A"), storedNames());
        assertFalse(Recorder.exists("B"));
        assertEquals(1, view.getAdapter().getCount());
    }

    @Test
    public void aSavedRecordingIsAButtonOnThePadThatPlaysItsTake() throws Exception {
        store("Old");
        main.findViewById(R.id.btnRecord).performClick();
        // Peeked, not taken, so openRecordings can still take the same request while this intent
        // is kept for delivering the result.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        name(take(openRecordings(R.id.btnRecord, false), samples(7)), "Mine");
        // Once the result reaches the main screen, its strip holds 29 buttons: 27 before the
        // recordings, then Mine, newest first, then Old.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppHost.idle();

        LinearLayout strip = main.findViewById(R.id.llSoundButtons);
        assertEquals(29, strip.getChildCount());
        Button mine = (Button) strip.getChildAt(27);
        assertEquals("Mine", mine.getText().toString());
        assertEquals("Old", ((Button) strip.getChildAt(28)).getText().toString());
        mine.performClick();
        // Tapping the button selects it, which shows as the selected background.
        assertEquals(R.drawable.button_kaal_selected, shadowOf(mine.getBackground()).getCreatedFromResId());

        // Capture starts before the touch, so every byte the AudioTrack receives is collected.
        ByteArrayOutputStream audio = AppHost.captureAudio();
        AppHost.touch(main, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        SoundPadFragment fragment = AppHost.fragment(main);
        // Waits, idling the main looper, until the fragment's playing flag clears.
        AppHost.waitFor(() -> !fragment.playing);
        // Exactly the recorded chunk is played, without the file's header.
        assertArrayEquals(samples(7), audio.toByteArray());
    }
}
