package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's AdView (the real SDK is an ad service and is not served here). It
 * shows no ad; it only keeps the last call made on it in {@code state}.
 */
public class AdView extends View {

    public String state = "new";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records "loaded" only; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        state = "loaded";
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }
}
