package com.galmemex.dcadmob;

/**
 * Events from a mediation adapter. The type is one of DCMediation's TYPE_ codes.
 */
public interface DCMediationCallback {
    void adInitDone();
    void adLoaded(int type);
    void adFailed(int type);
    void adEarnedReward(int type);
    void adOpened(int type);
    void adClosed(int type);
    /**
     * The message is a JSON string with valuemicros, currency and unit details.
     */
    void adPaidEvent(String message);
}
