// Stand-in for AdMob's ServerSideVerificationOptions (play-services-ads is not served).
package com.google.android.gms.ads.rewarded;

/**
 * Holds only the user id; AdMob's class also carries custom data.
 */
public final class ServerSideVerificationOptions {
    private final String userId;

    ServerSideVerificationOptions(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static final class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId);
        }
    }
}
