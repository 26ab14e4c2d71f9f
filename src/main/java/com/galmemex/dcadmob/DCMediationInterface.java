/*
 * Contract for mediation adapters: initialize, load, show, reset and expose rotation.
 */
package com.galmemex.dcadmob;

public interface DCMediationInterface {
    void init(DCMediationCallback cb);
    void reset(int type);
    void show(int type);
    void load(int type);

    DCMediationRotationManager rotationManager();
}
