// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the sign-in request and its answer.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static final int TYPE = 1;

    /**
     * Lacks the SDK's checkArgs, which refuses a missing or empty scope.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public boolean authResult;
        public String country;
        public String lang;
        public String url;
        public String state;
    }
}
