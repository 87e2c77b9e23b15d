/*
 * Helpers the tests use to start screens, act on them as a user would and read back what the app
 * did. Each action is followed by idle so work posted to the main thread has run before the
 * assertions. Started intents and the latest dialog come from Robolectric's shadows. The field
 * helper reaches private state of app objects by reflection.
 */
package com.galdevia.crazymaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the tests do to the app's screens, as its user and Android would. */
class Screens {

    /** The loading screens of levels 1 to 6. */
    static final Class<?>[] LOADING_SCREENS = {LoadingLevelZeroScreenActivity.class,
            LoadingLevelOneScreenActivity.class, LoadingLevelTwoScreenActivity.class,
            LoadingLevelThreeScreenActivity.class, LoadingLevelFourScreenActivity.class,
            LoadingLevelFiveScreenActivity.class};

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup takes the activity through create, start, post-create, resume and visible. idle then
     * runs what those steps posted.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs whatever falls due, such as
     * the loading screens' 1500 ms hand-off.
     */
    static void wait(int milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A down then an up at (1,1) in the view's coordinates, the pair a touch listener sees for a
     * tap.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call sees the one after
     * it. Gives null when none is left.
     */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The latest AlertDialog shown in the process, not tied to any one activity.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence dialogTitle() {
        return shadowOf(dialog()).getTitle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** A field of the app's own, private or inherited. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        // getDeclaredField sees only one class's own fields, so the loop climbs through
        // superclasses. The first class declaring the name wins, so a subclass field hides one of
        // the same name above it. If no class has it, an AssertionError names the field. The cast
        // is unchecked, so a wrong T fails only where the caller uses the value.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
