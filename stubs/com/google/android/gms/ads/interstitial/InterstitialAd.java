// Stand-in for AdMob's InterstitialAd (play-services-ads is not served): a load fills at once (no fill when
// LoadAdError.noFillSet()); show() opens and closes the ad at once, with the callbacks in the SDK's order.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Context and request are ignored and nothing is fetched; the result posts to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (LoadAdError.noFillSet()) {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            } else {
                callback.onAdLoaded(new Placeholder(adUnitId));
            }
        });
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract OnPaidEventListener getOnPaidEventListener();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    public abstract void show(Activity activity);

    private static final class Placeholder extends InterstitialAd {
        private final String adUnitId;
        private FullScreenContentCallback callback;
        private OnPaidEventListener onPaidEventListener;

        Placeholder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public OnPaidEventListener getOnPaidEventListener() {
            return onPaidEventListener;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
            this.onPaidEventListener = listener;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            // A new object on each call, whose loaded adapter info is null.
            return new ResponseInfo();
        }

        @Override
        public void show(Activity activity) {
            Log.i("AdMob", "interstitial ad " + adUnitId + " shown");
            // No activity opens; the shown, impression and dismissed callbacks run in one
            // main-looper task, and the paid-event listener never fires.
            new Handler(Looper.getMainLooper()).post(() -> {
                FullScreenContentCallback listener = callback;
                if (listener != null) {
                    listener.onAdShowedFullScreenContent();
                    listener.onAdImpression();
                    listener.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
