// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the base of the requests an app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** The request kind, carried as the "type" extra of WeChat's answer. */
    public abstract int getType();
}
