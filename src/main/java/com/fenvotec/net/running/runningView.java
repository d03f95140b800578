/*
 * Runs a treadmill running game on a SurfaceView with its own thread. The loop in run() alternates
 * logic(), which counts down the level timer and decides level-up or game over, with Draw(), which
 * paints the scrolling carpet, the time and distance bars and the stats. Touch events on the UI
 * thread count alternating left and right steps, and each step removes the last swipe's length in
 * centimetres from the distance left in the level. Layout uses an 800x1280 design space scaled by
 * xk and yk. Records go to default shared preferences on each new level, and resume() and pause()
 * start and stop the thread.
 */
package com.fenvotec.net.running;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.WindowManager;

public class runningView extends SurfaceView implements Runnable {
    /**
     * Design-space size. decX, decY and scaler multiply by xk and yk to reach real pixels. For
     * example, a 1080 px wide screen gives xk 1.35, so decX(100) is 135.
     */
    public static final int WIDTH = 800;
    public static final int HEIGHT = 1280;

    Bitmap bHalf, bitmap;
    Canvas canvasB, canvasM;
    SurfaceHolder gHolder, gHolderB;

    int fN = 1;

    int levelNumber = 1;
    /**
     * Distance the level asks for, in cm, set by newLevel to 100 + 5 per level.
     */
    int lengthP = 100;
    /**
     * Carpet scroll offset grown every frame in run(). Draw wraps it modulo 1200.
     */
    int yCarpet = 0;
    int spriteN = 0;


    int posStr;


    Bitmap carpet1, carpet2, pause, play;
    Bitmap stepl, stepr;

    /**
     * Which half of the screen must take the next counted step. true means the left half (touchX <
     * 400).
     */
    boolean left = true;
    /**
     * False while paused through the on-screen button. run() ends its loop after a frame in which
     * this is false.
     */
    boolean isGame = true;
    boolean nextLevel;

    int timeOn;

    private VelocityTracker velTracker;
    Paint paint, r1, r2, rt1, rt2;

    Canvas canvas;
    MediaPlayer mp;
    long startTime, playTime;

    Bitmap foot;

    /**
     * Duration in ms of the last logic-plus-Draw pass. logic() uses it to advance the timer.
     */
    long deltaTime;
    long sumTime;
    /**
     * Total ms of frames since the view was created, the divisor for the average speed.
     */
    long speedTime;

    int x1, y1;
    long stepT;
    long stepTd;
    /**
     * True when the next ACTION_DOWN should record the start of a new swipe. ACTION_UP sets it
     * back.
     */
    boolean actd = true;

    int sp1Id, sp2Id, sp3Id, sp4Id, sp5Id;
    int treadmStream;

    boolean mpcP;

    boolean strikeB;

    Bitmap firework;
    String cm, maxspeed, speeds, cms, distance;

    int fps = 0;
    int sumfps = 0;
    int cfps = 0;
    /**
     * Pixels per centimetre, computed as dpi times 0.3937 inches per cm.
     */
    float pixelInCm;
    int dpi;
    int strikeT = 1000;
    float velY = 0;
    float velMax = 0;
    /**
     * dsm is the distance run since the last newLevel call. newLevel adds it to the stored
     * lifetime total.
     */
    float avSpeed, speed, sumLength = 0, dsm = 0;
    /**
     * Centimetres still to run in the current level. The level is cleared once this drops below 0.
     */
    float realLength;
    float realTime;
    float xk, yk;
    float swipeLength = 0;

    float alpha = 1F;
    float red = 1, green = 1, blue = 1;

    /**
     * Written by pause() and resume() on the UI thread and read by the game loop, so volatile
     * makes the stop visible to the loop.
     */
    volatile boolean playing;

    Thread gameThread = null;

    SharedPreferences sp;

    Bitmap treadmill;


    int timeBar, distanceBar;

    /**
     * Seconds allowed for every level, whatever its length.
     */
    final float STATIC_TIME = 20;
    float koefGameOver;

    float carpetSpeed = 1;

    int levPos = 200;
    int levPosY = 0;

    /**
     * Filled by LoadRec: best distance, best max speed, best level, and lifetime distance in whole
     * cm.
     */
    public float sv1;
    public float sv2;
    public int sv3;
    public int sv4;
    SoundPool st1;
    SoundPool st2;
    SoundPool treadm;
    SoundPool levup;
    SoundPool gameo;

    final int MAX_STREAMS = 5;


    Paint maskPaint;


    public runningView(Context context) {
        super(context);
        init(context);
    }

    public runningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public runningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }


    /**
     * reload() must run before the scaler calls below, because they replace the raw decoded
     * bitmaps with scaled copies.
     */
    private void init(Context context) {
        gHolder = getHolder();
        reload();

        distance = getResources().getString(R.string.distance);
        speeds = getResources().getString(R.string.speed);
        cm = getResources().getString(R.string.cm);
        cms = getResources().getString(R.string.cms);
        maxspeed = getResources().getString(R.string.max_speed);

        // SoundPool.Builder exists from API 21. Older devices use the constructor on the music
        // stream.
        if (Build.VERSION.SDK_INT >= 21) {

            st1 = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .build();
            st2 = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .build();
            treadm = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .build();
            levup = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .build();
            gameo = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .build();

        } else {

            st1 = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            st2 = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            treadm = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            levup = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            gameo = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        }
        // load() works asynchronously and returns the sound ids later passed to play().
        sp1Id = st1.load(context, R.raw.step1, 1);
        sp2Id = st2.load(context, R.raw.step2, 1);
        sp3Id = treadm.load(context, R.raw.treadm2, 1);
        sp4Id = levup.load(context, R.raw.levelup, 1);
        sp5Id = gameo.load(context, R.raw.gameover, 1);


        paint = new Paint();
        paint.setColor(Color.WHITE);


        canvas = new Canvas();
        r1 = new Paint();
        r1.setColor(0xffee0011);
        r2 = new Paint();
        r2.setColor(0xff11ee55);


        rt1 = new Paint();
        rt1.setColor(Color.CYAN);
        rt1.setFakeBoldText(true);

        // The emboss filter goes onto rt1, so that paint must already exist here.
        applyFilter(new float[]{0f, 1f, 0.5f}, 0.8f, 3f, 3f);

        rt2 = new Paint();
        rt2.setColor(Color.CYAN);
        rt2.setFakeBoldText(true);
        rt2.setAlpha(85);// 0, 255 (transparent, opaque)

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Scale factors from the design space to real pixels. For example, a 1080x1920 screen
        // gives xk 1.35 and yk 1.5.
        xk = (float) size.x / WIDTH;
        yk = (float) size.y / HEIGHT;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        dpi = dm.densityDpi;
        // At 480 dpi this gives about 189 px per cm, which converts swipe distances and carpet
        // speed.
        pixelInCm = 0.3937f * dpi;


        // Sizes are in design units. Scaling once here keeps Draw from resizing bitmaps every
        // frame.
        stepl = scaler(200, 300, stepl);
        stepr = scaler(200, 300, stepr);
        treadmill = scaler(WIDTH, HEIGHT, treadmill);
        carpet1 = scaler(600, 320, carpet1);
        pause = scaler(128, 128, pause);
        play = scaler(128, 128, play);

        rt1.setTextSize(decY(35));
        rt2.setTextSize(decY(500));



    }


    /**
     * The sound plays only when the timer ran below zero. newLevel() runs before velMax and
     * sumLength are cleared, so this game's distance and top speed can still be saved as records.
     */
    public void gameOver() {
        if (realTime < 0) gameo.play(sp5Id, 1, 1, 0, 0, 1);
        levelNumber = 1;
        newLevel();
        velMax = 0;
        sumLength = 0;
        nextLevel = true;


    }

    /**
     * Reloads the stored records, folds dsm into the lifetime total and resets the timer and
     * target. For level 3, lengthP is 115 and carpetSpeed is 115 / 20 = 5.75 cm/s. sumLength is
     * not cleared here, so the distance record spans every level of one game.
     */
    public void newLevel() {

        LoadRec();
        sv4 += (int) dsm;
        dsm = 0;


        lengthP = (levelNumber * 5) + 100;
        realLength = lengthP;
        realTime = STATIC_TIME;


        carpetSpeed = realLength / STATIC_TIME;
        levPosY = 0;

        if (levelNumber > 1) levup.play(sp4Id, 1, 1, 0, 0, 1);


        if (sv1 < sumLength) SaveRec("dis", sumLength);
        if (sv2 < velMax) SaveRec("max", velMax);
        // The level record is written with the int overload, matching the getInt read in LoadRec.
        if (sv3 < levelNumber) SaveRec("lev", levelNumber, 1);

        SaveRec("dsm", sv4, 1);

    }


    @Override
    public void run() {
        while (playing) {
            // Restarts the treadmill loop sound every 2.8 s at low volume.
            if (System.currentTimeMillis() - playTime > 2800) {
                treadmStream = treadm.play(sp3Id, 0.2f, 0.2f, 0, 0, 1);
                playTime = System.currentTimeMillis();

            }
            startTime = System.currentTimeMillis();
            logic();
            try {
                // An exception thrown while drawing is dropped, so the loop keeps running.
                Draw();
            } catch (Exception e) {
            }
            if (!isGame) playing =false;

            deltaTime = System.currentTimeMillis() - startTime;
            if (sumTime < 25) sumTime += deltaTime;
            else sumTime = 0;
            // Scroll step in pixels for this frame. At 5.75 cm/s, 189 px/cm and 16 ms, that is
            // 5.75 * 189 * 16 / 1000 = 17.4, truncated to 17.
            yCarpet += (int) (carpetSpeed * pixelInCm * deltaTime / 1000);
            speedTime += deltaTime;
            // If no time has elapsed, the float division gives infinity, and Draw later clamps fps
            // to 100.
            fps = (int) (1000f / (System.currentTimeMillis() - startTime));

        }
    }

    /**
     * synchronized on the view, like onTouchEvent, so timer and distance updates do not interleave
     * with step handling.
     */
    public synchronized void logic() {
        koefGameOver = ((realTime * lengthP) / realLength) / STATIC_TIME;
        velMax = round(velMax, 1);
        // Average speed in cm/s over all frame time so far, rounded to one decimal.
        avSpeed = (sumLength * 1000) / speedTime;
        avSpeed = round(avSpeed, 1);

        // Both bars are 600 design units when full: 20 s * 30 for time and a ratio of 1 * 600 for
        // distance.
        timeBar = (int) (realTime * 30);
        distanceBar = (int) ((realLength / lengthP) * 600);

        // Moves the large level number down half a design unit per ms. Draw shows it only while
        // realTime is above 17.
        levPosY = (int) (levPosY + deltaTime / 2);
        if (isGame) {

                realTime = realTime - (float) deltaTime / 1000;
                // Running out of time is tested first, so game over wins over a level that was
                // cleared in the same frame.
                if (realTime <= 0) {
                    gameOver();
                } else if (realLength < 0) {
                    levelNumber++;
                    // Level numbers above 9 are drawn starting at x 80 instead of 200.
                    if (levelNumber > 9) levPos = 80;
                    else levPos = 200;
                    newLevel();
                }

            }


    }


    public void Draw() {
        // Returns without drawing while the surface does not exist.
        if (gHolder.getSurface().isValid()) {
            canvas = gHolder.lockCanvas();

            canvas.drawColor(Color.BLACK);

            if (fps > 100) fps = 100;
            sumfps += fps;
            cfps++;
            float meanFps = sumfps / cfps;

            paint.setAlpha(255);
            paint.setTextSize(decY(35));

            // Four carpet tiles sit 300 units apart, and each position is taken modulo 1200, so a
            // tile leaving the bottom comes back at the top.
            for (int i = 0; i < 4; i++) {
                canvas.drawBitmap(carpet1, decX(100), decY((yCarpet + 300 * i) % 1200), paint);
            }
            if (realTime > 17) canvas.drawText("" + levelNumber, decX(levPos), decY(levPosY), rt2);
            // The treadmill frame is drawn after the carpet and level number so it covers them.
            canvas.drawBitmap(treadmill, 0, 0, paint);
            canvas.drawRect(decX(100), decY(30), decX(timeBar + 100), decY(80), r1);
            canvas.drawRect(decX(100), decY(90), decX(distanceBar + 100), decY(140), r2);

            canvas.drawText(distance, decX(100), decY(190), paint);
            canvas.drawText(sumLength + cm, decX(270), decY(190), rt1);
            canvas.drawText(speeds, decX(100), decY(280), paint);
            canvas.drawText(avSpeed + cms, decX(225), decY(280), rt1);
            canvas.drawText(maxspeed, decX(100), decY(235), paint);
            canvas.drawText(velMax + cms, decX(300), decY(235), rt1);
            paint.setTextSize(decY(120));
            paint.setAlpha(85);
            canvas.drawText("LEVEL:" + levelNumber, decX(130), decY(400), paint);

            // The footprint shows which foot is expected next.
            if (left)
                canvas.drawBitmap(stepl, decX(100), decY(400), paint);
            else
                canvas.drawBitmap(stepr, decX(500), decY(400), paint);
            paint.setAlpha(170);

            // The icon at x 660 sits in the same top-right area that onTouchEvent treats as the
            // pause toggle.
            if (isGame)
                canvas.drawBitmap(pause, decX(660), decY(0), paint);
            else
                canvas.drawBitmap(play, decX(660), decY(0), paint);

            timeOn = (int) (System.currentTimeMillis() - startTime);
            gHolder.unlockCanvasAndPost(canvas);
        } else return;
    }


    /**
     * Cuts frame nume (1-based, row by row) from a sheet of cr rows and cb columns. With cb 4 and
     * nume 6, jc is 2 and ic is 2, so column 2 of row 2. nume 8 gives a remainder of 0, which
     * becomes column 4 of row 2.
     */
    private Bitmap seq(Bitmap bitmapc, int cr, int cb, int nume) {


        int i, j, jc, ic;

        int w = bitmapc.getWidth();
        int h = bitmapc.getHeight();
        i = w / cb;
        j = h / cr;

        jc = nume % cb;

        if ((jc) == 0) {
            jc = cb;
            ic = nume / cb;
        } else ic = (nume / cb) + 1;


        return Bitmap.createBitmap(bitmapc, (jc - 1) * i, (ic - 1) * j, i, j);
    }

    private int decX(int xy) {
        return (int) (xy * xk);
    }

    private int decY(int xy) {
        return (int) (xy * yk);
    }

    /**
     * Returns a filtered copy scaled from design units to screen pixels.
     */
    private Bitmap scaler(int xS, int yS, Bitmap bitmapS) {

        return Bitmap.createScaledBitmap(bitmapS, (int) (xS * xk), (int) (yS * yk), true);
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are mapped back into the 800x1280 design space.
        int touchX = (int) (event.getX() / xk);
        int touchY = (int) (event.getY() / yk);

        int levprav = 0;

        int action = event.getAction();
        int actCode = action & MotionEvent.ACTION_MASK;

        switch (actCode) {

            case MotionEvent.ACTION_DOWN:

                // The top-right corner toggles pause. Clearing isGame ends the loop after its
                // current frame, and resuming starts a new thread.
                if (touchX > 660 && touchY < 100) {
                    if (isGame) {
                        treadm.stop(treadmStream);
                        isGame = false;
                    } else {
                        isGame = true;
                        resume();
                    }
                }
                if (velTracker == null) {
                    // Retrieve a new VelocityTracker object to watch
                    // the velocity of a motion.
                    velTracker = VelocityTracker.obtain();
                } else {
                    // Reset the velocity tracker back to its initial state.
                    velTracker.clear();
                }

                if (actd) {
                    stepT = System.currentTimeMillis();
                    // y1 is kept in screen pixels, not design units, to match the ACTION_UP
                    // calculation.
                    y1 = (int) (touchY * yk);
                    x1 = touchX - 400;
                    actd = false;
                }




                break;

            case MotionEvent.ACTION_UP:
                stepTd = System.currentTimeMillis() - stepT;
                // Converts the vertical swipe from pixels to cm, positive for a downward swipe.
                // For example, 378 px at 480 dpi is 0.7875 in, or 2.0 cm.
                swipeLength = ((touchY * yk) - y1) / dpi / 0.3937f;
                actd = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only touches below design y 200 count as steps, and only while the game runs. A
                // step counts only on the half that matches left, then left flips, so alternating
                // sides is required.
                if (touchY > 200 && isGame) {
                    if (left) if (touchX < 400) {


                        st2.play(sp2Id, 1, 1, 0, 0, 1);



                        velTracker.addMovement(event);
                        velTracker.computeCurrentVelocity(1000);
                        // Velocity of pointer 0 in px/s (computed over 1000 ms), turned into cm/s
                        // by the same dpi conversion.
                        velY = VelocityTrackerCompat.getYVelocity(velTracker, 0);
                        velY = Math.abs(velY / dpi / 0.3937f);

                        if (velY > velMax) velMax = velY;

                        // The distance added is the swipeLength stored at the previous ACTION_UP.
                        // Only a positive value reduces the distance left in the level.
                        sumLength += swipeLength;
                        dsm+=swipeLength;
                        sumLength = round(sumLength, 1);
                        if (velY > velMax) velMax = velY;


                        left = false;
                        if (swipeLength > 0) realLength -= swipeLength;
                    }
                    if (!left) if (touchX >= 400) {

                        st1.play(sp1Id, 1, 1, 0, 0, 1);

                        velTracker.addMovement(event);
                        velTracker.computeCurrentVelocity(1000);
                        velY = VelocityTrackerCompat.getYVelocity(velTracker, 0);
                        velY = Math.abs(velY / dpi / 0.3937f);

                        if (velY > velMax) velMax = velY;
                        sumLength += swipeLength;
                        dsm+=swipeLength;
                        sumLength = round(sumLength, 1);
                        if (velY > velMax) velMax = velY;

                        left = true;
                        if (swipeLength > 0) realLength -= swipeLength;

                    }

                }
                if ((levprav == 1) && (!left)) {
                    gameOver();
                    break;
                }
                if ((levprav == 2) && (left)) {
                    gameOver();
                    break;
                }


                break;
            case MotionEvent.ACTION_CANCEL:
                // Returns the tracker to the system. The next ACTION_DOWN obtains a new one.
                velTracker.recycle();
                velTracker = null;
                break;


        }


        return true;
    }


    /**
     * commit() writes synchronously on the calling thread.
     */
    public void SaveRec(String key, float NewRec) {
        sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putFloat(key, NewRec);
        ed.commit();

    }

    /**
     * The third parameter only selects this int overload.
     */
    public void SaveRec(String key, int NewRec, int val2) {
        sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key, NewRec);
        ed.commit();

    }

    public void LoadRec() {
        sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        sv1 = sp.getFloat("dis", 0f);
        sv2 = sp.getFloat("max", 0f);
        sv3 = sp.getInt("lev", 0);
        // Missing keys read as 0, so first-run records are beaten by any positive result.
        sv4 = sp.getInt("dsm", 0);

    }


    /**
     * join() blocks the caller until the loop exits, and an interrupt during the wait is ignored.
     */
    public void pause() {
        treadm.stop(treadmStream);

        playing = false;
        try {
            gameThread.join();
        } catch (InterruptedException e) {

        }
    }

    public void resume() {
        playing = true;
        gameThread = new Thread(this);
        gameThread.start();

    }

    public void sleep(long slt) {

        try {
            Thread.sleep(slt);
        } catch (InterruptedException e) {

        }
    }


    private void applyFilter(float[] direction, float ambient, float specular, float blurRadius) {
        EmbossMaskFilter emboss = new EmbossMaskFilter(direction, ambient, specular, blurRadius);
        rt1.setMaskFilter(emboss);

    }

    /**
     * Scales by 10^places, rounds half up and scales back. round(12.345, 1) gives 123.45, then
     * 123, then 12.3.
     */
    public static float round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (float) tmp / factor;
    }

    /**
     * Releases the pixel memory of the six scaled bitmaps. Only init loads and scales them.
     */
    public void dispose() {


        stepl.recycle();
        stepr.recycle();
        treadmill.recycle();
        carpet1.recycle();
        pause.recycle();
        play.recycle();
    }

    /**
     * Decodes the raw drawables that init then replaces with scaled copies.
     */
    private void reload() {
        stepl = BitmapFactory.decodeResource(getResources(), R.drawable.stepl);
        stepr = BitmapFactory.decodeResource(getResources(), R.drawable.stepr);
        treadmill = BitmapFactory.decodeResource(getResources(), R.drawable.treadmill);
        carpet1 = BitmapFactory.decodeResource(getResources(), R.drawable.carpet1);
        pause = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
        play = BitmapFactory.decodeResource(getResources(), R.drawable.play);
    }
}
