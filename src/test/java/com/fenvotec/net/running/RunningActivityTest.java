/*
 * Robolectric tests of runningView, the game's surface view. Some tests run the real loop thread,
 * which draws through SurfaceShadow and so leaves frames to inspect. Others only create the
 * activity and drive logic() and touch events by hand. Swipes are converted to centimetres on the
 * screen and counted as steps; level and game-over logic writes its records to the default
 * preferences. The pause button, back handling and the static round helper are covered as well.
 */
package com.fenvotec.net.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ActivityController<RunningActivity> controller =
            Robolectric.buildActivity(RunningActivity.class);
    /**
     * Each test sets this, either through created() or from an activity that has been set up.
     */
    private runningView game;

    /** Creates the game without starting its loop; the first frame's logic sets up level 1. */
    private void created() {
        // create() alone never lays the view out, so its surface is not valid and no loop thread
        // draws.
        game = controller.create().get().runningView;
        game.logic();
    }

    private void touch(int action, long time, int x, int y) {
        // time is the event time in milliseconds, which the velocity check depends on.
        game.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x * game.xk, y * game.yk, 0));
    }

    /** A swipe at design x from y to y + length; its move steps on the half that x is in. */
    private void swipe(int x, int y, int length) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        // The move comes 10 ms after the down at y + 50, and the up 10 ms later at y + length.
        touch(MotionEvent.ACTION_MOVE, 10, x, y + 50);
        touch(MotionEvent.ACTION_UP, 20, x, y + length);
    }

    private float cm(int designLength) {
        // Design length is multiplied by yk to get pixels, divided by dpi to get inches, then
        // divided by 0.3937 to get centimetres. For example, 200 with yk 2 and dpi 320 gives 1.25
        // in, which is about 3.18 cm.
        return designLength * game.yk / game.dpi / 0.3937f;
    }

    private String lastFrame() {
        // The shadow bitmap's description lists the drawing operations made on it, including drawn
        // drawables by resource name.
        return shadowOf(((SurfaceShadow) Shadow.extract(game)).frame).getDescription();
    }

    @Test
    public void gameLoopSetsUpLevelOneAndDrawsWhileTheTimeRunsDown() throws Exception {
        game = controller.setup().get().runningView;
        // This is real time: the loop thread runs on its own and not on the main looper.
        Thread.sleep(500);
        assertEquals(1, game.levelNumber);
        assertEquals(105, game.lengthP);
        // Half a second in, realTime has dropped below 19.8 but is still above 15.
        assertTrue(game.realTime < 19.8f && game.realTime > 15);
        assertTrue(game.yCarpet > 0);
        assertTrue(shadowOf(game.treadm).wasResourcePlayed(R.raw.treadm2));
        assertTrue(lastFrame().contains("drawable/pause"));
        assertTrue(lastFrame().contains("drawable/stepl"));
        // Pausing must end the loop thread and recycle the play bitmap.
        controller.pause();
        assertFalse(game.gameThread.isAlive());
        assertTrue(game.play.isRecycled());
    }

    @Test
    public void stepsAlternateHalvesAndAddTheLastSwipe() {
        created();
        swipe(200, 300, 300);
        // Two swipes on the left half count nothing, because a step only counts when it lands on
        // the other half.
        swipe(200, 300, 200);
        assertEquals(0, game.sumLength, 0);
        // The right-half step adds the previous swipe's length of 200, not its own 100, and
        // realLength falls by the same amount from 105.
        swipe(600, 300, 100);
        assertEquals(cm(200), game.sumLength, 0.1);
        assertEquals(105 - cm(200), game.realLength, 0.1);
        // A left-half swipe starting at y 50 adds nothing; the next left-half swipe at y 300 adds
        // the last right swipe's length of 100.
        swipe(200, 50, 100);
        assertEquals(cm(200), game.sumLength, 0.1);
        swipe(200, 300, 100);
        assertEquals(cm(200) + cm(100), game.sumLength, 0.1);

        touch(MotionEvent.ACTION_DOWN, 0, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 50, 600, 400);
        // Between the two moves the finger goes from y 400 to y 600 in 50 ms, so the speed is
        // cm(200) / 0.05 s, which is cm(200) × 20.
        touch(MotionEvent.ACTION_MOVE, 100, 200, 600);
        assertEquals(cm(200) * 20, game.velMax, 0.1);
    }

    @Test
    public void levelsAdvanceAndGameOverSavesOnlyBeatenRecords() {
        prefs.edit().putFloat("max", 9.9f).putInt("dsm", 10).commit();
        created();
        // Setting realLength just below zero makes the next logic() call advance to level 2. Level
        // 2 has a length of 110, stores lev 2 and plays the level-up sound, not the game-over
        // sound.
        game.realLength = -0.1f;
        game.logic();
        assertEquals(2, game.levelNumber);
        assertEquals(110, game.lengthP);
        assertEquals(2, prefs.getInt("lev", 0));
        assertTrue(shadowOf(game.levup).wasResourcePlayed(R.raw.levelup));
        assertFalse(shadowOf(game.gameo).wasResourcePlayed(R.raw.gameover));

        game.sumLength = 50;
        game.dsm = 50;
        game.velMax = 3.5f;
        // A deltaTime of 21000 ends the game. Play resets to level 1 and sumLength is cleared.
        game.deltaTime = 21000;
        game.logic();
        assertEquals(1, game.levelNumber);
        assertEquals(105, game.lengthP);
        assertTrue(shadowOf(game.gameo).wasResourcePlayed(R.raw.gameover));
        assertEquals(0, game.sumLength, 0);
        // The distance is stored as 50, but max stays 9.9 because 3.5 is lower. dsm becomes 60,
        // the stored 10 plus this run's 50, and lev stays 2.
        assertEquals(50, prefs.getFloat("dis", 0), 0);
        assertEquals(9.9f, prefs.getFloat("max", 0), 0);
        assertEquals(60, prefs.getInt("dsm", 0));
        assertEquals(2, prefs.getInt("lev", 0));
    }

    @Test
    public void pauseButtonStopsTheLoopAndPlayStartsANewOne() throws Exception {
        game = controller.setup().get().runningView;
        Thread.sleep(200);
        Thread loop = game.gameThread;
        // Design point (730, 50) is the pause button. The loop must end within two seconds, and
        // its last frame must show the play drawable.
        touch(MotionEvent.ACTION_DOWN, 0, 730, 50);
        loop.join(2000);
        assertFalse(loop.isAlive());
        // The trailing space makes the text match the name play exactly and not a longer name that
        // starts with it.
        assertTrue(lastFrame().contains("drawable/play "));
        touch(MotionEvent.ACTION_DOWN, 0, 730, 50);
        // A Java thread cannot be restarted, so the second tap has to create a new loop thread.
        assertNotSame(loop, game.gameThread);
        assertTrue(game.gameThread.isAlive());
        // This pause stops the new loop so that it does not outlive the test.
        controller.pause();
    }

    @Test
    public void backOpensTheGateAndLeavesOnlyOnceItIsAnswered() {
        RunningActivity run = controller.setup().get();
        // rating is static and so lasts across tests in the same JVM; each case sets it
        // explicitly.
        RateActivity.rating = 0;
        run.onBackPressed();
        assertEquals(RateActivity.class.getName(),
                shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        assertFalse(run.isFinishing());
        RateActivity.rating = 3;
        run.onBackPressed();
        assertTrue(run.isFinishing());

        // userLeaving() alone, as when the user presses Home, must finish the game.
        RunningActivity left = Robolectric.buildActivity(RunningActivity.class).setup().userLeaving().get();
        assertTrue(left.isFinishing());
        controller.pause();
    }

    @Test
    public void roundGoesHalfUpAndRefusesNegativePlaces() {
        // 2.25 is exact in binary, so this checks real half-up rounding; a negative number of
        // places throws.
        assertEquals(2.3f, runningView.round(2.25, 1), 0);
        assertEquals(2.2f, runningView.round(2.24, 1), 0);
        assertThrows(IllegalArgumentException.class, () -> runningView.round(1, -1));
    }
}
