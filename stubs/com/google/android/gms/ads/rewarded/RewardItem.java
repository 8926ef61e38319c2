// Stand-in for AdMob's rewarded RewardItem (play-services-ads is not served).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
