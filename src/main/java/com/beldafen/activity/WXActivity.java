/*
 * WeChat SDK result activity. onCreate hands its launch intent to the SDK's handleIntent, which
 * calls back onReq or onResp. onResp reports denial (100107), cancel (100106) or any other error
 * (100108) to the LoginCallback held in WxAuthManager.listener. On a successful auth response it
 * stores the code under "code" in ConfigReader and runs a server login behind a progress dialog.
 * Only that path keeps the activity open until the login callback finishes it; every other path
 * finishes at once.
 */
package com.beldafen.activity;

import app.wechat.Logger;
import app.wechat.ConfigReader;
import app.wechat.WxAuthManager;
import app.game.net.ServerApi;
import app.core.callback.LoginCallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.beldafen.util.TTToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXActivity extends Activity implements IWXAPIEventHandler {

    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxAuthManager.getInstance(getApplicationContext()).wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log("第三方APP请求微信终端的参数是：{事务：" + baseReq.transaction + ";openId是：" + baseReq.openId + "}");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.log("微信终端响应第三方APP的参数是：{返回结果代码是：" + baseResp.errCode + ";返回信息是：" + baseResp.errStr + "}");
        WxAuthManager wxAuthManager = WxAuthManager.getInstance(getApplicationContext());
        // May be null, so each failure report is guarded. The success path does not use it.
        LoginCallback loginCallback = wxAuthManager.listener;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.log("发送被拒绝");
                if (loginCallback != null)
                    //拒绝授权
                    loginCallback.onFailed(100107);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.log("发送取消");
                if (loginCallback != null)
                    //取消授权
                    loginCallback.onFailed(100106);
                break;
            case BaseResp.ErrCode.ERR_OK:
                // An OK response that is not an auth response, such as a share result, only logs
                // "失败" and finishes without calling the callback.
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp result = ((SendAuth.Resp) baseResp);
                    //用户换取access_token的code，仅在ErrCode为0时有效
                    String code = result.code;

                    // The code itself is masked in this log line.
                    Logger.log("authResult:" + result.authResult + ",code:***" + ",openId:" + result.openId +
                            ",country:" + result.country + ",lang:" + result.lang + ",url:" + result.url + ",state:" + result.state);

                    //将code存到本地数据
                    ConfigReader.getInstance(WXActivity.this).putString("code", code);

                    Logger.log("用户同意授权登录");
                    loadingDialog = new ProgressDialog(WXActivity.this);
                    loadingDialog.setMessage("请稍候...");
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();

                    //从服务器登录，结束界面由回调负责
                    ServerApi.login(getApplicationContext(), new LoginCallback() {
                        @Override
                        public void onFailed(int loginErrorCode) {
                            TTToast.show(WXActivity.this, "登录失败:loginErrorCode=" + loginErrorCode);
                            loadingDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onSuccess() {
                            TTToast.show(WXActivity.this, "登录成功");
                            loadingDialog.dismiss();
                            finish();
                        }
                    });
                    // Skips the finish() below, so the screen and dialog stay up while login runs.
                    // Without it the activity would close before the callback dismissed the
                    // dialog.
                    return;
                }
                Logger.log("失败");
                break;
            default:
                Logger.log("发送返回");
                if (loginCallback != null)
                    //其他错误
                    loginCallback.onFailed(100108);
                break;
        }
        // Reached on every path except a successful auth response.
        finish();
    }
}
