/*
 * Holds the app's fixed settings and keeps a running usage count in the default preferences.
 */
package net.soltalia.horn.config;

import android.content.Context;

import net.soltalia.horn.utils.PrefsUtils;

/**
 * App settings: logging, ads, in-app billing SKUs and the share prompt.
 */
public class Constants {

    public static final boolean LOG_LEVEL = true;
    public static final String LOG_TAG = "Horn";

    public static final boolean SHOW_BANNER_ADS = true;
    public static final String BANNER_AD_UNIT_ID = "horn-banner";
    public static final String INTERSTITIAL_AD_UNIT_ID = "horn-interstitial";

    /** Owning this SKU removes every ad. */
    public static final String NO_ADS_SKU = "remove_ads";
    /**
     * The first purchasable item is the same SKU as ad removal.
     */
    public static final String FIRST_ITEM_SKU = NO_ADS_SKU;
    public static final String SECOND_ITEM_SKU = "android.test.purchased";

    /** The sound selection at which the app asks once to be shared. */
    public static final int ASK_SHARE_COUNT = 10;

    /**
     * Counts one more use in the preferences and returns the new total.
     */
    public static int getUsageCount(Context context) {
        // The count is stored as a string: with "9" stored this returns 10 and saves "10", and
        // with nothing stored the first call returns 1.
        int count = Integer.parseInt(PrefsUtils.getString(context, "USAGE_COUNT", "0")) + 1;
        PrefsUtils.putString(context, "USAGE_COUNT", String.valueOf(count));
        return count;
    }
}
