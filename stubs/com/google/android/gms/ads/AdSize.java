// Stand-in for Google Mobile Ads' AdSize (not served by Maven Central): the one size the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Carries no width or height, whereas the library's SMART_BANNER takes its size from the
     * screen.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
