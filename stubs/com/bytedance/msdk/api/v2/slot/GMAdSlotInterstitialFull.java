// Stand-in for the ad mediation SDK's full-screen interstitial request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitialFull {
    public GMAdOptionUtil.GMAdSlotGDTOption gdtOption;
    public GMAdOptionUtil.GMAdSlotBaiduOption baiduOption;
    public int width;
    public int height;
    public float volume;
    public String userId;
    public int orientation;

    public static class Builder {
        private final GMAdSlotInterstitialFull slot = new GMAdSlotInterstitialFull();

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.GMAdSlotGDTOption option) {
            slot.gdtOption = option;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.GMAdSlotBaiduOption option) {
            slot.baiduOption = option;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setVolume(float volume) {
            slot.volume = volume;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return slot;
        }
    }
}
