package app.game.net;

import com.alibaba.fastjson.JSONObject;

public interface JsonCallback {
    /**
     * object is null when the request got no reply.
     */
    void onResponse(JSONObject object);
}
