/*
 * Gives the tests a running app: it registers a new store object for the billing bind intent,
 * builds the main activity and drains the main looper. It also reaches into the sound pad,
 * dispatches touches, waits on conditions, captures AudioTrack output and reads raw sounds without
 * their header.
 */
package net.soltalia.horn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.a.StoreStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Starts the app as a device would, with the billing stand-in bound as the store's service. */
final class AppHost {

    /**
     * Replaced on every start, so a test that starts twice talks to the newer store.
     */
    static StoreStandIn store;

    static ActivityController<ActivitySoundPad> start() {
        Application app = RuntimeEnvironment.getApplication();
        store = new StoreStandIn(app);
        // Any bindService for this action and package now connects to store, so the app's billing
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StoreStandIn.BIND_ACTION).setPackage(StoreStandIn.PACKAGE),
                new ComponentName(StoreStandIn.PACKAGE, "BillingService"), store);
        // setup runs create, start, resume and visible; idling afterwards lets the service
        // connection and other posted work finish before the test acts.
        ActivityController<ActivitySoundPad> controller = Robolectric.buildActivity(ActivitySoundPad.class).setup();
        idle();
        return controller;
    }

    static SoundPadFragment fragment(ActivitySoundPad activity) {
        return (SoundPadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Touches the pad at the given fractions of its width and height. */
    static void touch(ActivitySoundPad activity, int action, float xPart, float yPart) {
        View pad = activity.findViewById(R.id.ivSoundPad);
        // Down time and meta state are 0; the position is relative to the pad, so 0.5, 0.5 is its
        // center.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                pad.getWidth() * xPart, pad.getHeight() * yPart, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after about five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // About 1000 rounds of a 5 ms sleep, plus the idle time, before it gives up.
        for (int wait = 0; !condition.getAsBoolean(); wait++) {
            if (wait > 1000) throw new AssertionError("timed out");
            idle();
            Thread.sleep(5);
        }
    }

    /** Collects every byte that the app writes to an AudioTrack. */
    static ByteArrayOutputStream captureAudio() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The listener is registered statically on the shadow, so it hears every track from this
        // point on.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> out.write(data, 0, data.length));
        return out;
    }

    /** A raw sound's sample data, less its 44-byte header. */
    static byte[] pcm(int resId) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(resId)) {
            byte[] all = in.readAllBytes();
            // Bytes 0 to 43 are the WAV header; the rest is what playback is expected to write.
            return Arrays.copyOfRange(all, 44, all.length);
        }
    }

    /** Keeps the playback rate that the app sets, as a device's AudioTrack does. */
    @Implements(AudioTrack.class)
    public static class RateShadow extends ShadowAudioTrack {
        /**
         * Volatile so a test thread sees a rate set on another thread.
         */
        static volatile int rate;

        @Implementation
        protected int native_set_playback_rate(int sampleRate) {
            // Returning 0 reports success to the caller.
            rate = sampleRate;
            return 0;
        }
    }
}
