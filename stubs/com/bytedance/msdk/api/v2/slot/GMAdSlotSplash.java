// Stand-in for the ad mediation SDK's splash request: the image size in px and the splash options.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    public int width;
    public int height;
    public boolean preLoad;
    public boolean muted;
    public float volume;
    public int timeOut;
    public int buttonType;
    public int downloadType;
    public boolean shakeButton;

    public static class Builder {
        private final GMAdSlotSplash slot = new GMAdSlotSplash();

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setSplashPreLoad(boolean preLoad) {
            slot.preLoad = preLoad;
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            slot.volume = volume;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            slot.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int buttonType) {
            slot.buttonType = buttonType;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public Builder setSplashShakeButton(boolean shakeButton) {
            slot.shakeButton = shakeButton;
            return this;
        }

        public GMAdSlotSplash build() {
            return slot;
        }
    }
}
