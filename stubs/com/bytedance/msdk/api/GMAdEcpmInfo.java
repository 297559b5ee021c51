// Stand-in for the ad mediation SDK's eCPM info: the slot, the request and the price of one loaded ad.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String adNetworkRitId;
    private final String requestId;
    private final String preEcpm;

    public GMAdEcpmInfo(String adNetworkRitId, String requestId, String preEcpm) {
        this.adNetworkRitId = adNetworkRitId;
        this.requestId = requestId;
        this.preEcpm = preEcpm;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    @Override
    public String toString() {
        return "GMAdEcpmInfo{ritId=" + adNetworkRitId + ", requestId=" + requestId + ", preEcpm=" + preEcpm + "}";
    }
}
