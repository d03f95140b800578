/*
 * Robolectric tests of RateActivity, the gate that runs before the home screen. Each launch adds
 * one to the "req" count. The rating prompt appears only on a later launch while "good" is unset
 * and a network is active; in every other case the gate finishes at once into MainActivity. The
 * prompt tests touch the RateMe view at design points scaled by its factors. They check that OK
 * with no stars only blinks a warning, that picked stars are stored in "good", and that five stars
 * also open the store page.
 */
package com.fenvotec.net.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    /**
     * These are the app's default preferences, the same ones the activities read. Robolectric
     * clears them between tests.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private RateActivity launch() {
        return Robolectric.buildActivity(RateActivity.class).setup().get();
    }

    private static void assertOpensMain(RateActivity gate) {
        // The gate must be finishing and must have started MainActivity. getNextStartedActivity
        // pops that intent, so a later call sees only what came after it.
        assertTrue(gate.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gateCountsLaunchesAndPromptsOnlyWhileUnansweredAndOnline() {
        // The first launch raises req from 0 to 1 and skips the prompt.
        assertOpensMain(launch());
        assertEquals(1, prefs.getInt("req", 0));

        RateActivity second = launch();
        assertFalse(second.isFinishing());
        // The second launch keeps the gate open, shows the RateMe view and starts nothing.
        assertTrue(((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)
                instanceof RateActivity.RateMe);
        assertNull(shadowOf(second).getNextStartedActivity());

        prefs.edit().putInt("good", 3).commit();
        // An answer already stored in "good" skips the prompt.
        assertOpensMain(launch());

        prefs.edit().putInt("good", 0).commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the prompt is skipped too. req still reaches 4, so skipped
        // launches are counted as well.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOpensMain(launch());
        assertEquals(4, prefs.getInt("req", 0));
    }

    private RateActivity prompt() {
        // Setting req to 1 makes the next launch the second one, and removing "good" leaves the
        // prompt unanswered, so the prompt shows.
        prefs.edit().putInt("req", 1).remove("good").commit();
        return launch();
    }

    private static void touch(RateActivity gate, int action, int x, int y) {
        gate.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                x * gate.rateMe.xk, y * gate.rateMe.yk, 0));
    }

    private static void assertBlinks(RateActivity gate) {
        // After idle(), norate is 1; one looper second later it is back to 0 and the gate is still
        // open, so the warning is a short blink.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gate.rateMe.norate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, gate.rateMe.norate);
        assertFalse(gate.isFinishing());
    }

    @Test
    public void ratingScreenStoresTheAnswerOnlyOnceStarsArePicked() {
        RateActivity gate = prompt();
        // A tap at design point (600, 875) with no stars picked and a back press both only blink,
        // and neither stores an answer.
        touch(gate, MotionEvent.ACTION_DOWN, 600, 875);
        assertBlinks(gate);
        gate.onBackPressed();
        assertBlinks(gate);
        assertFalse(prefs.contains("good"));

        touch(gate, MotionEvent.ACTION_DOWN, 100, 600);
        // A down at x 100 and a move to x 720 on row 600 give five stars, so a drag picks stars as
        // well as a tap.
        touch(gate, MotionEvent.ACTION_MOVE, 720, 600);
        assertEquals(5, gate.rateMe.rateStars);
        // With five stars the same tap stores 5, opens the app's own store page and then goes to
        // MainActivity.
        touch(gate, MotionEvent.ACTION_DOWN, 600, 875);
        assertEquals(5, prefs.getInt("good", 0));
        Intent store = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvotec.net.running", store.getDataString());
        assertOpensMain(gate);

        gate = prompt();
        touch(gate, MotionEvent.ACTION_DOWN, 250, 600);
        touch(gate, MotionEvent.ACTION_DOWN, 600, 875);
        assertEquals(3, prefs.getInt("good", 0));
        assertOpensMain(gate);
        // After MainActivity's intent is popped nothing else is left, so three stars open no store
        // page.
        assertNull(shadowOf(gate).getNextStartedActivity());

        gate = prompt();
        touch(gate, MotionEvent.ACTION_DOWN, 720, 600);
        // After a tap at x 720 and then a tap at design point (200, 875), the stored answer is 3
        // and the gate goes on to MainActivity.
        touch(gate, MotionEvent.ACTION_DOWN, 200, 875);
        assertEquals(3, prefs.getInt("good", 0));
        assertOpensMain(gate);
    }
}
