// Stand-in for Google Mobile Ads' InterstitialAd (not served by Maven Central). A load reports
// onAdLoaded later on the main thread, as a real load would; show() puts up a plain dialog that
// says it is an ad. No ad network is reached.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad unit ID is ignored here, so loadAd needs none, and show() displays before any load,
 * unlike the real class, which requires both.
 */
public class InterstitialAd {

    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle("Advertisement")
                .setMessage("This is an ad.").setPositiveButton("Close", null).show();
    }
}
