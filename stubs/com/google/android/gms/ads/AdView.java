// Stand-in for Google Mobile Ads' banner AdView (not served by Maven Central): a plain box that
// says it is an ad. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Advertisement");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setPadding(0, 24, 0, 24);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing here, so no ad loads and no AdListener is ever called, unlike the library,
     * which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
