package com.fenvotec.net.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private RateActivity launch() {
        return Robolectric.buildActivity(RateActivity.class).setup().get();
    }

    private static void assertOpensMain(RateActivity gate) {
        assertTrue(gate.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gateCountsLaunchesAndPromptsOnlyWhileUnansweredAndOnline() {
        assertOpensMain(launch());
        assertEquals(1, prefs.getInt("req", 0));

        RateActivity second = launch();
        assertFalse(second.isFinishing());
        assertTrue(((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)
                instanceof RateActivity.RateMe);
        assertNull(shadowOf(second).getNextStartedActivity());

        prefs.edit().putInt("good", 3).commit();
        assertOpensMain(launch());

        prefs.edit().putInt("good", 0).commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOpensMain(launch());
        assertEquals(4, prefs.getInt("req", 0));
    }
}
