/*
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It can be
 * inflated from a layout and takes loadAd, and it shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service: nothing is shown
    }
}
