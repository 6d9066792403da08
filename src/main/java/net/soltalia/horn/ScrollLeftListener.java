/*
 * Scrolls the pad left by half its visible width; a width of 600 scrolls by -300 pixels.
 */
package net.soltalia.horn;

import android.view.View;

class ScrollLeftListener implements View.OnClickListener {
    final SoundPadFragment owner;

    ScrollLeftListener(SoundPadFragment f) {
        owner = f;
    }

    @Override
    public void onClick(View v) {
        owner.scrollView.smoothScrollBy(owner.scrollView.getWidth() / 2 * -1, 0);
    }
}
