/*
 * Builds a portrait screen that shows the game view at full size, with an ad banner from the adm
 * layout pinned over its bottom edge. It passes lifecycle events to the view's game thread and to
 * the banner. Leaving the app finishes the activity, and Back opens the rating screen.
 */
package com.fenvotec.net.running;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RunningActivity extends Activity {

    runningView runningView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        runningView = new runningView(this);

        RelativeLayout rlayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LayoutInflater inf = LayoutInflater.from(this);
        View contentWindow = inf.inflate(R.layout.adm, null);

        // The game view is added first so it fills the layout, and the banner added after it draws
        // on top at the bottom edge.
        rlayout.addView (runningView);
        rlayout.addView(contentWindow, adParams);

        setContentView(rlayout);

        // The banner lives inside the inflated layout, so it can only be found after
        // setContentView has attached that layout.
        adView = this.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        int action = event.getAction();
        int actCode = action & MotionEvent.ACTION_MASK;

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume() starts a fresh game thread on each call, which is why pause() must have stopped
        // the previous one.
        runningView.resume();
        if (adView != null)
            adView.resume();

    }

    @Override
    protected void onPause() {
        // pause() waits for the game thread to exit, so the render loop is no longer drawing when
        // dispose() recycles the bitmaps below.
        runningView.pause();

        if (adView != null)
            adView.pause();

        super.onPause();

        runningView.dispose();

    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }


    @Override
    protected void onUserLeaveHint() {
        // Pausing and finishing here means the Home button ends the activity instead of leaving
        // the game loop behind.
        runningView.pause();
        finish();
        Log.d("onUserLeaveHint", "Home button pressed");
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {

        Log.d("CDA", "onBackPressed Called");
        // Back always opens RateActivity. This activity finishes only if RateActivity.rating is
        // already above 1 at this moment.
        Intent k = new Intent(this, RateActivity.class);
        startActivity(k);
        if (RateActivity.rating > 1) {
            finish();

        }

    }


}
