/*
 * Replaces SurfaceView.getHolder so that app code which locks a canvas, draws and posts ends up
 * drawing into bitmaps held here. setFixedSize stores a buffer size and relays out the view,
 * lockCanvas waits and then allocates a new bitmap, and unlockCanvasAndPost publishes that bitmap.
 * A new bitmap on every lock means a published frame is never drawn over.
 */
package com.fenvotec.net.running;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's display surface for a SurfaceView, which Robolectric leaves out: valid once the view
 * has been laid out, buffered at the fixed size or else the view's size, paced at 60 frames a
 * second. Each posted frame stays in {@link #frame}.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            // A view that has only been created has no width, so its surface stays invalid until
            // layout.
            return realView.getWidth() > 0;
        }
    };
    /**
     * These stay 0 until setFixedSize is called, and 0 means the view's own size is used.
     */
    private int width, height;
    private Bitmap drawing;
    /**
     * frame is volatile because a loop thread writes it while the test thread reads it.
     */
    public volatile Bitmap frame;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public void setFixedSize(int w, int h) {
            width = w;
            height = h;
            // These are the fields that SurfaceView's own measuring reads, so the view is laid out
            // at the fixed size.
            ReflectionHelpers.setField(realView, "mRequestedWidth", w);
            ReflectionHelpers.setField(realView, "mRequestedHeight", h);
            realView.requestLayout();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            try {
                // 16 ms is about 1000 / 60. The interrupt flag is restored so that a loop which
                // checks for interruption still stops.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // With no fixed size and no layout yet, both sizes are 0 and createBitmap rejects
            // them, so callers must wait until the surface is valid.
            drawing = Bitmap.createBitmap(width > 0 ? width : realView.getWidth(),
                    height > 0 ? height : realView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is not used; the bitmap from the last lockCanvas call is the one
            // posted.
            frame = drawing;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
