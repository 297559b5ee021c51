// Stand-in for the ad mediation SDK's per-network slot options. This stand-in is the only network,
// so the options carry nothing.
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {

    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }

    public static GMAdSlotBaiduOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder();
    }

    public static class GMAdSlotGDTOption {
        public static class Builder {
            public GMAdSlotGDTOption build() {
                return new GMAdSlotGDTOption();
            }
        }
    }

    public static class GMAdSlotBaiduOption {
        public static class Builder {
            public GMAdSlotBaiduOption build() {
                return new GMAdSlotBaiduOption();
            }
        }
    }
}
