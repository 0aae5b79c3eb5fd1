/*
 * Static helpers for device checks and locale. They test for a tablet from screen size and
 * density, test network connectivity, and switch the app's resource locale from a country code.
 */
package com.selmelia.sessionroomlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class RenroNexUtils {
    static final String TAG = "RenroNexUtils";

    /**
     * Check if the device is tablet
     */
    public static boolean isTabletDevice(Activity acticity) {

        // Verifies if the Generalized Size of the device is XLARGE or LARGE
        boolean isXLargeScreen = (acticity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // Only the size bits of screenLayout are compared, so flags such as long or layout
        // direction do not change the result.
        boolean isLargeScreen = (acticity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        boolean isTabletSize = isXLargeScreen || isLargeScreen;

        if (isTabletSize) {

            // Gets the screen metrics of the device
            DisplayMetrics metrics = new DisplayMetrics();
            // The density comes from the activity's default display.
            acticity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LogUtil.d(TAG, "densityDpi=" + metrics.densityDpi);
            // A large or xlarge screen with one of these densities counts as a tablet
            boolean isTabletDensity = ( metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH );
            // DENSITY_DEFAULT and DENSITY_MEDIUM are both 160, so the accepted values are 160,
            // 213, 240 and 320 dpi; a large screen at 480 dpi returns false, while one at 213 dpi
            // returns true.
            return isTabletDensity;
        }
        else {
            // Screens that are neither large nor xlarge are not tablets
            return false;
        }
    }

    public static boolean isInternetConnect(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which yields false; a network
        // that is still connecting counts as connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }


    /**
     * language is compared with country codes, not language codes: CN, TW, US, JP and KR are
     * recognised, with US mapping to Locale.ENGLISH. Lowercase "cn" and language codes such as
     * "en" fall back to the default locale.
     */
    public static void updateLanguage(Context context, String language){
        //set the locale of android
        final Resources res = context.getResources();
        final Configuration config = res.getConfiguration();
        final DisplayMetrics dm = res.getDisplayMetrics();

        if(TextUtils.isEmpty(language)) {
            config.locale = Locale.getDefault();
        }
        else if(language.equals(Locale.CHINA.getCountry())) {
            config.locale = Locale.CHINA;
        }
        else if(language.equals(Locale.TAIWAN.getCountry())) {
            config.locale = Locale.TAIWAN;
        }
        else if(language.equals(Locale.US.getCountry())) {
            config.locale = Locale.ENGLISH;
        }
        else if(language.equals(Locale.JAPAN.getCountry())) {
            config.locale = Locale.JAPAN;
        }
        else if(language.equals(Locale.KOREA.getCountry())) {
            config.locale = Locale.KOREA;
        }
        else{
            config.locale = Locale.getDefault();
        }

        // The Configuration from getConfiguration was changed in place above and is applied here;
        // only resources loaded after this call use the new locale.
        res.updateConfiguration(config, dm);
    }
}
