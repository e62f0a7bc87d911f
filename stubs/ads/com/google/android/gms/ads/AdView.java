/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
 * calls. Every load succeeds at once on the calling thread; no ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner view: it takes the request and stays empty. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
