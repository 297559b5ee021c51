// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk). The real SDK hands requests to the WeChat
// app, which is not here; this one answers as WeChat does: it starts <package>.wxapi.WXEntryActivity
// with the answer in the intent's extras, and handleIntent turns those extras back into a response.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    /**
     * checkSignature is ignored; in the real SDK it decides whether WeChat's app signature is
     * checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    static class WXApi implements IWXAPI {
        final Context context;
        String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, whereas the real SDK reports whether the WeChat app is installed.
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (TextUtils.isEmpty(appId) || req == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", req.getType());
            // Every answer is a success, so a cancel or a denial never arrives here, unlike with
            // WeChat.
            intent.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
            intent.putExtra("transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("code", UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra("state", ((SendAuth.Req) req).state);
                intent.putExtra("scope", ((SendAuth.Req) req).scope);
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra("scene", ((SendMessageToWX.Req) req).scene);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("type")) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra("type", 0);
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                auth.state = intent.getStringExtra("state");
                auth.authResult = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK) == BaseResp.ErrCode.ERR_OK;
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
