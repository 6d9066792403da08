/*
 * Exercises the sound pad screen under Robolectric: tapping a strip button selects and highlights
 * a sound, touching the pad plays it, and the arrows scroll the strip. Before each test a fresh
 * activity and its SoundPadFragment are set up, and the tests read the fragment's player, playing
 * flag and scrollView directly. Audio the app writes is captured through AppHost.captureAudio and
 * compared with the PCM of the raw resources. The touch position on the pad sets the playback rate
 * from x and the music volume from y.
 */
package net.soltalia.horn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import net.soltalia.horn.audio.AudioPlayer;
import net.soltalia.horn.audio.RingtoneUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Installs AppHost.RateShadow, whose static rate the tests read as the rate the latest touch set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RateShadow.class)
public class SoundPadTest {

    /**
     * Both fields are replaced before every test, so no state carries over between tests.
     */
    private ActivitySoundPad activity;
    private SoundPadFragment fragment;

    @Before
    public void start() {
        activity = AppHost.start().get();
        fragment = AppHost.fragment(activity);
    }

    private void touch(int action, float xPart, float yPart) {
        AppHost.touch(activity, action, xPart, yPart);
    }

    private int musicVolume() {
        return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappingASoundHighlightsItSelectsItAndRefreshesTheMenu() throws Exception {
        File ringtone = RingtoneUtils.getRingtoneFile("Horn2");
        // With a Horn2 ringtone file present, selecting Horn2 must make the menu offer removal;
        // the finally block deletes the file so later tests never see it.
        ringtone.createNewFile();
        try {
            activity.findViewById(R.id.btnHorn_2).performClick();
            AppHost.idle();
            assertEquals("Horn2", fragment.getSelectedTrack().name);
            LinearLayout strip = activity.findViewById(R.id.llSoundButtons);
            // Exactly one strip button, the tapped one, must carry the selected background; every
            // other button keeps the plain one.
            for (int i = 0; i < strip.getChildCount(); i++) {
                View button = strip.getChildAt(i);
                assertEquals(button.getId() == R.id.btnHorn_2 ? R.drawable.button_kaal_selected : R.drawable.button_kaal,
                        background(button));
            }
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_remove_ringtone).isVisible());
        } finally {
            ringtone.delete();
        }
    }

    @Test
    public void touchingThePadPlaysTheSoundAtTheRateOfXAndTheVolumeOfY() throws Exception {
        ByteArrayOutputStream audio = AppHost.captureAudio();
        activity.findViewById(R.id.btnCrash_1).performClick();
        touch(MotionEvent.ACTION_DOWN, 0.75f, 0.25f);
        // A one-part sound ends on its own, so the test waits for playback to stop before it lifts
        // the finger.
        AppHost.waitFor(() -> !fragment.playing);
        touch(MotionEvent.ACTION_UP, 0.75f, 0.25f);

        // The captured audio must be the whole crash sound, with nothing repeated or added.
        assertArrayEquals(AppHost.pcm(R.raw.crash_1_def), audio.toByteArray());
        // The expected rates fit 44100 × 2 × x: x 0.75 gives 66150 here and x 0.25 gives 22050
        // below. The volume runs the other way in y, with 0.25 giving 11 and 0.75 giving 3.
        assertEquals(66150, AppHost.RateShadow.rate);
        assertEquals(11, musicVolume());
    }

    @Test
    public void aThreePartSoundRepeatsItsMiddleWhileDownAndEndsWithItsEndAfterTheLift() throws Exception {
        ByteArrayOutputStream audio = AppHost.captureAudio();
        activity.findViewById(R.id.btnHorn_1).performClick();
        byte[] begin = AppHost.pcm(R.raw.horn_1_begin);
        byte[] middle = AppHost.pcm(R.raw.horn_1_middle);
        byte[] end = AppHost.pcm(R.raw.horn_1_end);

        touch(MotionEvent.ACTION_DOWN, 0.75f, 0.25f);
        // Waits until more than the start and two middles have been written, so the middle has
        // looped at least twice while the finger is down.
        AppHost.waitFor(() -> audio.size() > begin.length + 2 * middle.length);
        AudioPlayer player = fragment.player;
        // A second down during playback must leave the running player in place.
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        assertSame("no second playback while one runs", player, fragment.player);
        // A move retunes the running sound: rate and volume follow the new position at once,
        // without a new playback.
        touch(MotionEvent.ACTION_MOVE, 0.25f, 0.75f);
        assertEquals(22050, AppHost.RateShadow.rate);
        assertEquals(3, musicVolume());
        touch(MotionEvent.ACTION_UP, 0.25f, 0.75f);
        AppHost.waitFor(() -> !fragment.playing);

        byte[] played = audio.toByteArray();
        // Only the start and the first middle are matched at the front, and the end part at the
        // tail, because how many middles ran in between depends on timing.
        assertArrayEquals(begin, Arrays.copyOf(played, begin.length));
        assertArrayEquals(middle, Arrays.copyOfRange(played, begin.length, begin.length + middle.length));
        assertArrayEquals(end, Arrays.copyOfRange(played, played.length - end.length, played.length));
    }

    /** Clicks an arrow, then runs the scroll animation's frames (Robolectric draws none for a second one). */
    private int scrollAfterClicking(int arrowId) {
        activity.findViewById(arrowId).performClick();
        // 30 frames of 20 ms give the scroll 600 ms of looper time; computeScroll is called by
        // hand because no frames get drawn.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
            fragment.scrollView.computeScroll();
        }
        return fragment.scrollView.getScrollX();
    }

    @Test
    public void theArrowsScrollTheStripByHalfItsWidth() {
        // Integer division, so with an odd width the expected step rounds down.
        int half = fragment.scrollView.getWidth() / 2;
        assertEquals(half, scrollAfterClicking(R.id.ivGoRight));
        assertEquals(2 * half, scrollAfterClicking(R.id.ivGoRight));
        // Going left after two rights lands back on one half, so each click moves from the current
        // scroll position.
        assertEquals(half, scrollAfterClicking(R.id.ivGoLeft));
    }

    @Test
    public void homeClosesTheScreen() {
        // The up item in the action bar must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
