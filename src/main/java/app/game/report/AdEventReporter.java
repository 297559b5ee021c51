/*
 * Process-wide singleton. Each report method tags its event with an ad type and appends it, under
 * the instance lock, to the pending array. buildLog swaps that array out under the same lock, so
 * each event lands in exactly one returned log. isEnabled takes no lock and reads the per-type
 * AdSlot from AppConfig.
 */
package app.game.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.msdk.api.GMAdEcpmInfo;

import app.game.config.AppConfig;

/**
 * Records every ad event until the next request carries them to the server as its "log", and
 * refuses an ad type once the user data's click count for it reaches its cap.
 */
public class AdEventReporter {
    private static AdEventReporter instance;

    private JSONArray pending = new JSONArray();

    public static synchronized AdEventReporter getInstance() {
        if (instance == null) {
            instance = new AdEventReporter();
        }
        return instance;
    }

    /**
     * A cap of 0 means no cap.
     */
    public boolean isEnabled(String type) {
        AppConfig config = AppConfig.getInstance();
        AppConfig.AdSlot slot;
        // Type names are case-sensitive. Anything else, such as "banner", falls to default and is
        // allowed.
        switch (type) {
            case "Banner":
                slot = config.adSlotBanner;
                break;
            case "Feed":
                slot = config.adSlotFeed;
                break;
            case "Interstitial":
                slot = config.adSlotInterstitial;
                break;
            case "RewardVideo":
                slot = config.adSlotRewardVideo;
                break;
            case "Splash":
                slot = config.adSlotSplash;
                break;
            default:
                return true;
        }
        // Example: clickMax 3 allows clickCount 0, 1 and 2, and refuses 3 or more.
        return slot.clickMax == 0 || slot.clickCount < slot.clickMax;
    }

    /**
     * Hands over the events recorded since the last call.
     */
    public synchronized JSONArray buildLog() {
        // Returning the old array and starting a new one, rather than clearing it, hands the
        // caller an array that later records never touch.
        JSONArray log = pending;
        pending = new JSONArray();
        return log;
    }

    public void report(String event, String adId, String requestId, GMAdEcpmInfo ecpm) {
        record("RewardVideo", event, adId, requestId, ecpm);
    }

    /**
     * Its parameters come in the order requestId then adId, unlike the other report methods;
     * record receives them in its own order.
     */
    public void reportBanner(String event, String requestId, String adId, GMAdEcpmInfo ecpm) {
        record("Banner", event, adId, requestId, ecpm);
    }

    public void reportFeed(String event, String adId, String requestId, GMAdEcpmInfo ecpm) {
        record("Feed", event, adId, requestId, ecpm);
    }

    public void reportInterstitial(String event, String adId, String requestId, GMAdEcpmInfo ecpm) {
        record("Interstitial", event, adId, requestId, ecpm);
    }

    public void reportEvent(String event, String adId, String requestId, GMAdEcpmInfo ecpm) {
        // Events sent through reportEvent are recorded as Splash.
        record("Splash", event, adId, requestId, ecpm);
    }

    private synchronized void record(String type, String event, String adId, String requestId, GMAdEcpmInfo ecpm) {
        JSONObject item = new JSONObject();
        item.put("type", type);
        item.put("event", event);
        item.put("adId", adId);
        item.put("requestId", requestId);
        // Without ecpm info the field is an empty string instead of getPreEcpm's value.
        item.put("ecpm", ecpm != null ? ecpm.getPreEcpm() : "");
        // The time of recording, in epoch milliseconds, not the time of upload.
        item.put("time", System.currentTimeMillis());
        pending.add(item);
    }
}
