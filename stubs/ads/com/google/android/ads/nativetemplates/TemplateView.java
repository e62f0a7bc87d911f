/*
 * Stand-in for the native-ad template view, which no registry here serves: it holds the native ad
 * it is given and shows the word "Ad" in its place until destroyNativeAd.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;
    private TextView nativeAdView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        removeAllViews();
        nativeAdView = new TextView(getContext());
        nativeAdView.setText("Ad");
        nativeAdView.setBackgroundColor(0xFFFFF8E1);
        addView(nativeAdView);
    }

    public View getNativeAdView() {
        return nativeAdView;
    }

    public void destroyNativeAd() {
        nativeAd.destroy();
        nativeAd = null;
        removeAllViews();
        nativeAdView = null;
    }
}
