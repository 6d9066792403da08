/*
 * Drives the add-ringtone and remove-ringtone menu items for the start sound, Vuvuzela1, through
 * their confirm dialogs, then checks the resulting file and MediaStore calls. Each test starts the
 * activity through AppHost and reads item visibility from Robolectric's shadow options menu. Each
 * dialog is answered with choose, which after a positive answer waits for the progress dialog to
 * close. The ringtone file is shared between the app and the tests, so it is deleted after every
 * test.
 */
package net.soltalia.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import net.soltalia.horn.audio.RingtoneUtils;
import net.soltalia.horn.audio.SoundTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The selected sound at start is Vuvuzela 1, a three-part sound. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * The path the app writes Vuvuzela1's ringtone to; both tests check whether it exists.
     */
    private final File ringtone = RingtoneUtils.getRingtoneFile("Vuvuzela1");

    @After
    public void removeRingtone() {
        // Runs after each test so the next one starts with no ringtone, whichever test created it;
        // if the file is missing, delete just returns false.
        ringtone.delete();
    }

    private static boolean shown(ActivitySoundPad activity, int itemId) {
        return shadowOf(activity).getOptionsMenu().findItem(itemId).isVisible();
    }

    /** Picks the menu item and answers its confirm dialog. */
    private static void choose(ActivitySoundPad activity, int itemId, int button) throws Exception {
        shadowOf(activity).clickMenuItem(itemId);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text must name the selected track, so a dialog for any other sound fails
        // here.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Vuvuzela1"));
        confirm.getButton(button).performClick();
        AppHost.idle();
        // Only a positive answer starts work, and the newest dialog is then taken as its progress
        // dialog; waiting until it hides means the file and MediaStore steps are done before the
        // asserts run.
        if (button == Dialog.BUTTON_POSITIVE) {
            Dialog progress = ShadowDialog.getLatestDialog();
            AppHost.waitFor(() -> !progress.isShowing());
        }
    }

    @Test
    public void addBuildsTheRingtoneAndRegistersIt() throws Exception {
        ActivitySoundPad activity = AppHost.start().get();
        assertTrue(shown(activity, R.id.action_add_ringtone));
        assertFalse(shown(activity, R.id.action_remove_ringtone));

        // Cancelling first shows that a negative answer writes nothing.
        choose(activity, R.id.action_add_ringtone, Dialog.BUTTON_NEGATIVE);
        assertFalse(ringtone.exists());
        choose(activity, R.id.action_add_ringtone, Dialog.BUTTON_POSITIVE);

        byte[] file = Files.readAllBytes(ringtone.toPath());
        // The file must start as a canonical 44-byte WAV, with RIFF at offset 0 and the data chunk
        // id at offset 36.
        assertEquals("RIFF", new String(file, 0, 4));
        assertEquals("data", new String(file, 36, 4));
        // The first insert into the content resolver is the registration: its DATA column holds
        // the file's absolute path and IS_RINGTONE is true.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(ringtone.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // Once the file exists, the menu swaps to offer removal instead of adding.
        assertTrue(shown(activity, R.id.action_remove_ringtone));
        assertFalse(shown(activity, R.id.action_add_ringtone));
    }

    @Test
    public void removeDeletesTheRingtoneAndItsMediaStoreRow() throws Exception {
        // Built before the activity starts, so the menu already offers removal at launch.
        SoundTrack.createVuvuzela1(RuntimeEnvironment.getApplication()).createRingtone();
        ActivitySoundPad activity = AppHost.start().get();
        assertTrue(shown(activity, R.id.action_remove_ringtone));

        choose(activity, R.id.action_remove_ringtone, Dialog.BUTTON_NEGATIVE);
        assertTrue(ringtone.exists());
        choose(activity, R.id.action_remove_ringtone, Dialog.BUTTON_POSITIVE);

        assertFalse(ringtone.exists());
        // The MediaStore row must be deleted by a where clause that contains the file's path.
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().get(0).getWhere()
                .contains(ringtone.getAbsolutePath()));
        assertTrue(shown(activity, R.id.action_add_ringtone));
    }
}
