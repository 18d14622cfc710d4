/*
 * Drives the app's start-up under Robolectric twice, from the same launcher intent. The first run
 * must pass Splash, then Welcome, then Home. The second must skip Welcome and go straight to Home.
 * The second launch differs from the first only by what the first run stored, so the steps must
 * stay in this order.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.activity.SplashActivity;
import com.eltaria.blocker.pro.activity.WelcomeActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs the activity through its full create, start and resume setup. It then lets three
     * seconds of main-looper time pass, so delayed work such as a splash timer can fire. It
     * returns the first activity that one started, or null if it started none.
     */
    private static Intent launch(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchPassesWelcomeAndSecondLaunchGoesHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = launch(SplashActivity.class, launcher);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // The start of Home is read straight after the click with no idling, so the done button
        // must start it synchronously.
        welcome.findViewById(R.id.im_done).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is set up as well, so its own start-up has run before Splash is launched the second
        // time.
        Robolectric.buildActivity(HomeActivity.class, next).setup();

        // Same launcher intent as before; only the state stored by the first run can change where
        // Splash goes.
        next = launch(SplashActivity.class, launcher);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // An existing user's start sets the flag Home's rate dialog reads.
        assertTrue(AppPreferences.isShowRateDialog(RuntimeEnvironment.getApplication()));
    }
}
