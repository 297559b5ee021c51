// Stand-in for the ad mediation SDK: a fallback network request for splash ads. This stand-in is the
// only network, so there is nothing to fall back to and callers pass null.
package com.bytedance.msdk.api.v2;

public class GMNetworkRequestInfo {
}
