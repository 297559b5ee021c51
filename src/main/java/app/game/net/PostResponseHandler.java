/*
 * JsonCallback that only logs the reply at debug level; a null reply is logged as the text null.
 */
package app.game.net;

import com.alibaba.fastjson.JSONObject;

import app.wechat.Logger;

public class PostResponseHandler implements JsonCallback {
    @Override
    public void onResponse(JSONObject object) {
        Logger.debug("response:" + object);
    }
}
