/*
 * Turns the activation reply into local state, in an order that matters. The config entries are
 * written to ConfigReader first, because AdViewLoader.initSdk reads ad_appid and the WeChat setup
 * reads wx_appid from there. Both failure paths call onFailed and return before any stored state
 * changes. onSuccess is called only after the session, ad SDK and WeChat API are all set.
 */
package app.game.client.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import app.core.callback.SdkInitCallback;
import app.game.net.JsonCallback;
import app.game.session.UserSession;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;
import app.wechat.WxAuthManager;

/**
 * Handles the activation reply: stores the server's config and the session, starts the ad SDK and
 * WeChat, then tells the caller.
 */
public class ActivationCallback implements JsonCallback {
    public final Context context;
    public final SdkInitCallback callback;

    public ActivationCallback(Context context, SdkInitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject object) {
        if (object == null) {
            Logger.warn("激活网络请求失败");
            // 100003 covers every case where PostRequest produced no object: network error,
            // non-200 status or an unparsable body. 100004 below means the server answered but
            // refused.
            callback.onFailed(100003);
            return;
        }
        if (!"1".equals(object.getString("status"))) {
            Logger.warn("激活失败 " + object.getString("msg"));
            callback.onFailed(100004);
            return;
        }
        ConfigReader configReader = ConfigReader.getInstance(context);
        JSONObject config = object.getJSONObject("config");
        if (config != null) {
            // Each value keeps its JSON type, so getInt and getBoolean read what the server sent.
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    configReader.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    configReader.putInt(entry.getKey(), (Integer) value);
                } else if (value != null) {
                    // Other values, such as a Long, Double or nested object, are stored as their
                    // string form. Null values are skipped, so any value stored earlier under that
                    // key stays.
                    configReader.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        UserSession session = UserSession.getInstance();
        session.userId = object.getString("user_id");
        session.loginType = object.getString("login_type");
        // A non-empty token here is what makes AdViewLoader.isInitialized return true.
        session.token = object.getString("token");
        AdViewLoader.initSdk(context);
        // The puts above used apply, which updates the in-memory preferences at once, so wx_appid
        // written moments ago is readable here.
        String wxAppId = configReader.getString("wx_appid");
        WxAuthManager wxAuthManager = WxAuthManager.getInstance(context);
        wxAuthManager.wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        wxAuthManager.wxApi.registerApp(wxAppId);
        Logger.info("激活成功");
        callback.onSuccess();
    }
}
