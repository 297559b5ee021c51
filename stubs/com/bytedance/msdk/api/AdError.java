// Stand-in for the ad mediation SDK's error: why a load or a show failed.
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;
    public int thirdSdkErrorCode;
    public String thirdSdkErrorMessage;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
        // This stand-in is the only network, so its own code is also the network's code.
        this.thirdSdkErrorCode = code;
        this.thirdSdkErrorMessage = message;
    }
}
