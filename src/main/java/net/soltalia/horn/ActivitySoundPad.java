/*
 * Shows the sound pad screen by placing one SoundPadFragment in the container, and routes the
 * purchase result to that fragment.
 */
package net.soltalia.horn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Main screen that hosts SoundPadFragment in its container.
 */
public class ActivitySoundPad extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundpad);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second pad in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SoundPadFragment())
                    .commit();
        }
    }

    /**
     * InAppBillingHelper starts the purchase from this activity, so its result (5647) arrives here
     * and is handed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5647) {
            // Other request codes stop at super; this one is passed to whatever fragment sits in
            // the container.
            getSupportFragmentManager().findFragmentById(R.id.container)
                    .onActivityResult(requestCode, resultCode, data);
        }
    }
}
