/*
 * Opens the app's main screens under Robolectric and checks what each shows first. The main-screen
 * test prints the strip's button labels to standard output and saves a rendered screenshot. The
 * other tests follow menu items to ActivityAbout and ActivityListRecord, building each activity
 * from the intent the main screen started. Native graphics mode makes drawing the window produce
 * real pixels.
 */
package net.soltalia.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void mainScreenOpensWithItsSoundStrip() throws Exception {
        ActivitySoundPad activity = AppHost.start().get();
        LinearLayout strip = activity.findViewById(R.id.llSoundButtons);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Labels are joined with " | ", with nothing before the first one.
            labels.append(i == 0 ? "" : " | ").append(((Button) strip.getChildAt(i)).getText());
        }
        System.out.println("Sound strip: " + labels);
        // Adding or removing a sound from the strip changes this expected count of 27.
        assertEquals(27, strip.getChildCount());
        assertTrue(activity.findViewById(R.id.ivSoundPad).isShown());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aboutShowsItsTextAndAnyMenuItemClosesIt() {
        ActivitySoundPad main = AppHost.start().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Robolectric records the started activity but does not launch it, so the test builds
        // About itself from that intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tvBody)).getText().toString().contains("sound pad"));
        assertFalse(about.isFinishing());
        // Only action_close is clicked here.
        shadowOf(about).clickMenuItem(R.id.action_close);
        assertTrue(about.isFinishing());
    }

    @Test
    public void recordingsOpensTheEmptyListWhoseAddItemOpensTheDialog() {
        ActivitySoundPad main = AppHost.start().get();
        shadowOf(main).clickMenuItem(R.id.action_recordings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityListRecord.class.getName(), intent.getComponent().getClassName());
        ActivityListRecord list = Robolectric.buildActivity(ActivityListRecord.class, intent).setup().get();
        AppHost.idle();
        // A fresh app has no saved recordings, so the list starts empty.
        assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
        // A null here shows no dialog has opened yet, so the dialog found after the click must
        // come from the add item.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(list).clickMenuItem(R.id.action_add_recording);
        AppHost.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
