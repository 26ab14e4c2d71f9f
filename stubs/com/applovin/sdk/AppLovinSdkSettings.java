// Stand-in for the AppLovin SDK's settings: the stand-in has no creative debugger to turn on or off.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setCreativeDebuggerEnabled(boolean enabled) {
    }
}
