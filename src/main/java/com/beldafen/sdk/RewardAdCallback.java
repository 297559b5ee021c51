/*
 * Reports how a rewarded ad show ends: onSuccess, or onFailed with a numeric code.
 */
package com.beldafen.sdk;

public interface RewardAdCallback {
    void onSuccess();

    void onFailed(int errCode);
}
