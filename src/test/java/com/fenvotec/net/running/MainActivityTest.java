/*
 * Robolectric tests of the home screen and the ad slots. The first test checks four things: the
 * records view draws the stored preference values, it redraws after a pause and resume, taps
 * scaled by the banner's factors open the game, and back sends the user to the launcher. The
 * second test follows the stub AdView's state through each screen's lifecycle. The third test runs
 * the main looper in five-second steps to watch the banner rotate its picks, then checks that the
 * picks stop rotating while paused. JUnit builds a new instance for each test, so every test gets
 * its own unstarted controller.
 */
package com.fenvotec.net.running;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Nothing runs until a test calls setup(), which Robolectric expands into create, start,
     * post-create, resume and visible.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class);

    /** A tap at design coordinates, scaled as the app scales its screen. */
    static void tap(Activity activity, float xk, float yk, int x, int y) {
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the views under test must act on the
        // down event. Design point (400, 500) with xk = 1.5 and yk = 2 lands at pixel (600, 1000).
        activity.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * xk, y * yk, 0));
    }

    private static String draw(View view) {
        // ShadowCanvas records each drawText call, so the method returns the drawn strings one per
        // line in drawing order, whatever pixels the bitmap gets.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            text.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    @Test
    public void homeScreenDrawsFreshRecordsAndOpensTheGame() {
        // The records are seeded before setup() so they are already stored when the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("dis", 123.4f).putFloat("max", 5.5f).putInt("lev", 3).putInt("dsm", 4567)
                .commit();
        MainActivity home = controller.setup().get();
        // The records view is the first child of the activity's root layout inside the content
        // frame.
        View records = ((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        String drawn = draw(records);
        for (String text : new String[] {"Distance: 123.4 cm", "Max speed: 5.5 cm/s",
                "Max level: 3", "00004567"}) {
            // The full drawn text is the failure message, so a mismatch shows what was actually
            // drawn.
            assertTrue(drawn, drawn.contains(text));
        }
        // Redrawing after a later edit shows 00000007, so the view must read the preferences each
        // time it draws and not only once at creation.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("dsm", 7).commit();
        assertTrue(draw(records).contains("00000007"));

        // The invalidation flag is cleared first, so only the pause and resume cycle can set it
        // again.
        shadowOf(records).clearWasInvalidated();
        controller.pause().resume();
        assertTrue(shadowOf(records).wasInvalidated());

        // Design point (400, 700) starts nothing, while (400, 500) starts RunningActivity.
        tap(home, home.moreApps.xk, home.moreApps.yk, 400, 700);
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home, home.moreApps.xk, home.moreApps.yk, 400, 500);
        assertEquals(RunningActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back must start the launcher's home intent; a plain finish would leave no started intent
        // here.
        home.onBackPressed();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, back.getAction());
        assertTrue(back.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void adSlotsFollowTheirScreens() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, RunningActivity.class)) {
            // create() alone must already have called loadAd, because the state is "loaded" before
            // start.
            ActivityController<? extends Activity> slot = Robolectric.buildActivity(screen).create();
            AdView ad = slot.get().findViewById(R.id.adView1);
            assertEquals("loaded", ad.state);
            slot.start().resume();
            assertEquals("resumed", ad.state);
            slot.pause();
            assertEquals("paused", ad.state);
            slot.stop().destroy();
            assertEquals("destroyed", ad.state);
        }
    }

    @Test
    public void bannerShowsThreeOtherAppsAndOpensTheTappedOne() {
        MainActivity home = controller.setup().get();
        MoreApps banner = home.moreApps;
        // own is the index of this app's package in packg, or -1 if the package is not listed.
        int own = Arrays.asList(banner.packg).indexOf(banner.getContext().getPackageName());
        Set<Integer> shown = new HashSet<>();
        // Forty rounds of five looper seconds each. Every round must show three distinct picks,
        // none of them index 0 or this app's own index.
        for (int redraw = 0; redraw < 40; redraw++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            int[] picks = banner.appIndices;
            assertEquals(3, Arrays.stream(picks).distinct().filter(i -> i != 0 && i != own).count());
            for (int pick : picks) shown.add(pick);
        }
        // Across the 200 simulated seconds index 4 must show up at least once, which proves the
        // picks change over time.
        assertTrue(shown.contains(4));
        // A non-null frame means the banner drew through its holder and posted at least once.
        assertNotNull(((SurfaceShadow) Shadow.extract(banner)).frame);

        // Design point (650, 150) selects the third slot, so the store link uses appIndices[2].
        tap(home, banner.xk, banner.yk, 650, 150);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + banner.packg[banner.appIndices[2]],
                store.getDataString());

        controller.pause();
        // The picks are cloned because the array may be changed in place; twenty looper seconds
        // after pause must leave them as they were.
        int[] last = banner.appIndices.clone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertArrayEquals(last, banner.appIndices);
    }
}
