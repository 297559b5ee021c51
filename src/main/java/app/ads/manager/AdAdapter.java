package app.ads.manager;

/**
 * What BeldaFenSDK.getAdManager hands out: a loaded rewarded-video slot.
 */
public interface AdAdapter {
}
