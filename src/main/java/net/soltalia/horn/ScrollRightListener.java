/*
 * Scrolls the pad right by half its visible width; a width of 600 scrolls by 300 pixels.
 */
package net.soltalia.horn;

import android.view.View;

class ScrollRightListener implements View.OnClickListener {
    final SoundPadFragment owner;

    ScrollRightListener(SoundPadFragment f) {
        owner = f;
    }

    @Override
    public void onClick(View v) {
        owner.scrollView.smoothScrollBy(owner.scrollView.getWidth() / 2, 0);
    }
}
