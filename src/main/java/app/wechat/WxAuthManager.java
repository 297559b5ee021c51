/*
 * Shared instance that starts WeChat authorization. login first checks that wxApi is set and that
 * the WeChat app is installed, reporting a failure code to listener if not. It then sends an auth
 * request whose scope comes from config. wxApi and listener are public fields set outside this
 * class.
 */
package app.wechat;

import android.content.Context;

import com.beldafen.util.TTToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.core.callback.LoginCallback;

public class WxAuthManager {
    public Context context;
    public IWXAPI wxApi;
    public Class targetClass;
    public LoginCallback listener;
    public static WxAuthManager instance;

    public WxAuthManager(Context context) {
        this.context = context;

    }


    public static WxAuthManager getInstance(Context context) {
        // Only the first caller's context is kept; later context arguments are ignored.
        if (instance == null) {
            instance = new WxAuthManager(context);
        }
        return instance;
    }


    /**
     * 获取授权
     */
    public boolean login() {
        if (wxApi == null) {
            if (listener != null) {
                // 100105 means wxApi is not set and 100104 means the app is missing. listener may
                // be null.
                listener.onFailed(100105);
            }
            return false;
        }
        if (!wxApi.isWXAppInstalled()) {
            Logger.debug("用户未安装微信客户端");
            TTToast.show(context, "用户未安装微信客户端,请安装微信客户端");
            if (listener != null) {
                listener.onFailed(100104);
            }
            return false;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = ConfigReader.getInstance(context).getString("wx_scope");//授权
        // Returns whether the request was sent; the auth result does not come back through this
        // method.
        return wxApi.sendReq(req);
    }
}
