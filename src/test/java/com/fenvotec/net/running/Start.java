/*
 * Uses native graphics, so views draw real pixels. The launcher intent is followed through each
 * activity it opens: every activity is set up, three looper seconds pass, and if it is finishing
 * the intent it started is followed in turn. The walk ends at the first activity that stays open,
 * which is then captured as a window image and one image per SurfaceView frame.
 */
package com.fenvotec.net.running;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user does, from its launcher intent, follows it to the screen it opens and
 * saves that screen under target/: the window and each SurfaceView's last frame. Not a test:
 * run it with the README's start command (real pixels need an x86_64 machine).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // For example, on a first launch RateActivity finishes and starts MainActivity, so
        // MainActivity is built next. An intent with no component, such as a store link, ends the
        // walk.
        while (intent != null && intent.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling runs the messages posted by the activity, so an activity that finishes after
            // a delay is still caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        // The surface loops draw on their own threads, so real time has to pass before their
        // frames are posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        save(shot, "target/screen.png");
        // The surface images are numbered from 1 in depth-first order.
        save(window, 0);
        System.out.println("Showing " + activity.getClass().getSimpleName() + ": target/screen*.png");
    }

    /**
     * The count so far is returned so that numbering continues across siblings. A SurfaceView that
     * has not posted a frame is skipped and does not use up a number.
     */
    private static int save(View view, int n) throws Exception {
        if (view instanceof SurfaceView) {
            Bitmap frame = ((SurfaceShadow) Shadow.extract(view)).frame;
            if (frame != null) save(frame, "target/screen-surface" + ++n + ".png");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n = save(((ViewGroup) view).getChildAt(i), n);
            }
        }
        return n;
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
