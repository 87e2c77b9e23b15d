package com.galdevia.crazymaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startLogsTheCountryAndOpensTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LogoSplash.class.getName(), launch.getComponent().getClassName());
        LogoSplash logo = Robolectric.buildActivity(LogoSplash.class, launch).setup().get();

        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.startsWith("Countries {Country="));

        SplashScreen menu = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
        assertNotNull(menu.findViewById(R.id.startButton));
    }
}
