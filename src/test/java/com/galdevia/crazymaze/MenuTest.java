/*
 * Drives the app's menu flow under Robolectric as a user would, through the Screens helpers. It
 * covers the launcher hand-off and the menu's animations, video, ad request and welcome toast. It
 * also covers the sound switch in shared preferences, the outside links, the exit dialog, and the
 * way from the level list through each loading screen into its level. Every screen is started
 * fresh, and each intent a screen fires is read back from its shadow. Analytics and ad requests
 * are checked through the log lines they write.
 */
package com.galdevia.crazymaze;

import static com.galdevia.crazymaze.Screens.click;
import static com.galdevia.crazymaze.Screens.dialog;
import static com.galdevia.crazymaze.Screens.field;
import static com.galdevia.crazymaze.Screens.idle;
import static com.galdevia.crazymaze.Screens.nextScreen;
import static com.galdevia.crazymaze.Screens.LOADING_SCREENS;
import static com.galdevia.crazymaze.Screens.preferences;
import static com.galdevia.crazymaze.Screens.press;
import static com.galdevia.crazymaze.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Index i is the level opened by LOADING_SCREENS[i] and shown as "Level i+1". MainActivity is
     * level 1 and MainActivityOne level 2, so the digits in these names are not level numbers.
     */
    private static final Class<?>[] LEVELS = {MainActivity.class, MainActivityOne.class,
            MainActivityThree.class, MainActivityFour.class, MainActivityFive.class, MainActivitySix.class};

    @Test
    public void startLogsTheCountryAndOpensTheMenu() {
        // The manifest's launch intent must reach LogoSplash. LogoSplash starts SplashScreen,
        // finishes itself, and its first Answers log line must be the Countries event with
        // Country=us.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LogoSplash.class.getName(), launch.getComponent().getClassName());
        LogoSplash logo = Robolectric.buildActivity(LogoSplash.class, launch).setup().get();

        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        assertEquals("Countries {Country=us}", ShadowLog.getLogsForTag("Answers").get(0).msg);

        SplashScreen menu = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
        assertNotNull(menu.findViewById(R.id.startButton));
    }

    @Test
    public void theMenuAnimatesPlaysItsVideoAsksForAnAdAndWelcomesTheUser() {
        // Setup alone must show the toast, start both view animations and the video, and log
        // exactly one ad request.
        SplashScreen menu = start(SplashScreen.class);
        assertEquals("☕ Welcome ☕", ShadowToast.getTextOfLatestToast());
        assertNotNull(menu.findViewById(R.id.ball).getAnimation());
        assertNotNull(menu.findViewById(R.id.crazyMazeImageView).getAnimation());
        ShadowVideoView video = shadowOf((VideoView) menu.findViewById(R.id.videoView));
        // The number in this URI is a generated resource id, and the assertion below ties it to
        // raw/background_video. Both must change together if resources are renumbered.
        assertEquals("android.resource://com.galdevia.crazymaze/2131689475", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("com.galdevia.crazymaze:raw/background_video", menu.getResources().getResourceName(2131689475));
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

        // A username written to preferences then shows up in the toast of the next menu started.
        preferences().edit().putString("username", "Ann").commit();
        start(SplashScreen.class);
        assertEquals("☕ Welcome Ann ☕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSoundButtonFlipsThePreferenceThatEveryScreenHonours() {
        SplashScreen menu = start(SplashScreen.class);
        // The sound preference starts as "on". Each click flips it and swaps the button drawable
        // to match.
        assertEquals("on", preferences().getString("sound", ""));
        ImageButton sound = menu.findViewById(R.id.soundButton);
        click(menu, R.id.soundButton);
        assertEquals("off", preferences().getString("sound", ""));
        assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // A level started after the flip reads the preference, so its build button plays nothing
        // through the level's SoundPool. After the flip back, a new level plays R.raw.button.
        Activity level = start(MainActivity.class);
        click(level, R.id.builtButton);
        assertTrue(shadowOf((SoundPool) field(level, "sounds")).getResourcePlaybacks(R.raw.button).isEmpty());

        click(menu, R.id.soundButton);
        assertEquals("on", preferences().getString("sound", ""));
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        level = start(MainActivity.class);
        click(level, R.id.builtButton);
        assertFalse(shadowOf((SoundPool) field(level, "sounds")).getResourcePlaybacks(R.raw.button).isEmpty());
    }

    @Test
    public void outsideLinksOpenTheirPagesWithTheSpinnerThatResumeClears() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen menu = controller.get();
        int[] buttons = {R.id.galdeVia, R.id.rateButton, R.id.privacyButton, R.id.emojiWarButton};
        String[] pages = {"https://www.facebook.com/Example-Studio-000000000000000",
                "market://details?id=com.galdevia.crazymaze", "https://privacy.example/index.html",
                "market://search?q=Example Studio games"};
        // Each link must fire ACTION_VIEW with its address and show progressBar2. Pausing and
        // resuming the menu hides the spinner again, so each round needs that cycle before the
        // next button is checked.
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            Intent page = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.progressBar2).getVisibility());
            controller.pause().resume();
            assertEquals(View.INVISIBLE, menu.findViewById(R.id.progressBar2).getVisibility());
        }

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(menu.getPackageManager()).installPackage(facebook);
        click(menu, R.id.galdeVia);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/Example-Studio-000000000000000",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitAsksFirstAndOnlyYesEndsTheApp() {
        SplashScreen menu = start(SplashScreen.class);
        // No closes the dialog and keeps the menu open. The back key brings up the same dialog.
        click(menu, R.id.exitRoundButton);
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        idle();
        assertTrue(dialog().isShowing());
        SecurityManager before = System.getSecurityManager();
        // Yes calls System.exit(0). This manager allows every permission but turns an exit into a
        // SecurityException carrying the status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(AlertDialog.BUTTON_POSITIVE);
            fail("the process did not end");
        } catch (Throwable exit) {
            // The click path can wrap the exception, so causes are unwrapped until the
            // SecurityException is found.
            while (!(exit instanceof SecurityException) && exit.getCause() != null) {
                exit = exit.getCause();
            }
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // Finishing is already true although exit threw, so finish must come before System.exit in
        // the Yes handler.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void startOpensLevelOne() {
        SplashScreen menu = start(SplashScreen.class);
        click(menu, R.id.startButton);
        assertEquals(MainActivity.class.getName(), nextScreen(menu));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theLevelListOpensEachLoadingScreenAndTheCloud() {
        // A fresh menu is started each round, because the one clicked before is finishing.
        // Positions 0 to 5 show Level 1 to 6 and open LOADING_SCREENS[position]; position 6 opens
        // MazesInCloud.
        for (int position = 0; position < 7; position++) {
            SplashScreen menu = start(SplashScreen.class);
            click(menu, R.id.instructionButton);
            ListView levels = dialog().findViewById(R.id.levelListView);
            assertEquals(7, levels.getAdapter().getCount());
            assertEquals(position < 6 ? "Level " + (position + 1) : "Mazes in Cloud", levels.getAdapter().getItem(position));
            levels.performItemClick(null, position, 0);
            idle();
            Class<?> next = position < 6 ? LOADING_SCREENS[position] : MazesInCloud.class;
            assertEquals(next.getName(), nextScreen(menu));
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachLoadingScreenOpensItsLevelWithTheMazeItWasGiven() {
        // Start [1,7], end [6,2] and one wall [4,4]; the level built from it is checked against
        // these cells below.
        String json = "[[1,7],[6,2],[4,4]]";
        for (int i = 0; i < LOADING_SCREENS.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LOADING_SCREENS[i])
                    .putExtra("saved_maze_json_string", json);
            Activity loading = start((Class<Activity>) LOADING_SCREENS[i], intent);
            assertEquals("Level " + (i + 1), ((TextView) loading.findViewById(R.id.loadingText)).getText().toString());
            // A loading screen starts nothing at once. Only after 1500 ms of main-looper time does
            // it open its level, pass on the same JSON extra and finish.
            assertNull(nextScreen(loading));
            Screens.wait(1500);
            Intent level = shadowOf(loading).getNextStartedActivity();
            assertEquals(LEVELS[i].getName(), level.getComponent().getClassName());
            assertEquals(json, level.getStringExtra("saved_maze_json_string"));
            assertTrue(loading.isFinishing());

            MazeGraph graph = field(start((Class<Activity>) LEVELS[i], level), "mazeGraph");
            assertEquals(graph.mazes[1][7], graph.getStartMaze());
            assertEquals(graph.mazes[6][2], graph.getEndMaze());
            assertTrue(graph.mazes[4][4].wall());
        }

        // Started with no extra, the first loading screen passes no extras to its level at all.
        Activity loading = start(LoadingLevelZeroScreenActivity.class);
        Screens.wait(1500);
        assertNull(shadowOf(loading).getNextStartedActivity().getExtras());
    }
}
