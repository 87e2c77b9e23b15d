/*
 * Runs once at start-up to log the player's country as an Answers custom event, then opens
 * SplashScreen and finishes itself. The country comes from getUserCountry, falling back to the
 * device locale's country code when that gives null.
 */
package com.galdevia.crazymaze;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

// To track analytic of countries that people using CrazyMaze
public class LogoSplash extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tell fabric to load with answers kit
        Fabric.with(this, new Answers());

        // logging countries to check out where played the game
        try {
            String country = getUserCountry(this.getApplicationContext());

            // Lowercasing with Locale.US keeps the code free of locale-specific case rules, e.g.
            // "DE" becomes "de".
            if (country == null) {
                country = this.getApplicationContext().getResources()
                        .getConfiguration().locale.getCountry().toLowerCase(Locale.US);
            }

            Answers.getInstance().logCustom(new CustomEvent("Countries")
                    .putCustomAttribute("Country", country));

        } catch (Exception e) {
        }

        // Any exception in the logging block is swallowed, so the app still reaches SplashScreen.
        // finish keeps this screen out of the back stack.
        startActivity(new Intent(LogoSplash.this, SplashScreen.class));
        finish();
    }

    /**
     * Returns a lowercase two-letter country code from the SIM, otherwise from the network unless
     * the phone is CDMA, otherwise null. Any exception, such as a missing telephony service, also
     * gives null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
