// Stand-in for AdMob's AdView (play-services-ads is not served): a load fills it with a plain grey "Ad" block,
// or reports no fill when LoadAdError.noFillSet().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Ignores the request and an unset size or unit id, where AdMob throws; the result posts to
     * the main looper.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (LoadAdError.noFillSet()) {
                listener.onAdFailedToLoad(LoadAdError.noFill());
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setTextColor(Color.BLACK);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
            listener.onAdImpression();
        });
    }

    public ResponseInfo getResponseInfo() {
        // Null even after a load here; AdMob returns info once an ad is loaded.
        return null;
    }

    public boolean isCollapsible() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }
}
