/*
 * Callback that takes one ad event as a fastjson object.
 */
package app.ads.manager;

import com.alibaba.fastjson.JSONObject;

public interface AdEventListener {
    void onAdEvent(JSONObject event);
}
