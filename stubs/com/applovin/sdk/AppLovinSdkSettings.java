// Stand-in for the AppLovin SDK's settings: keeps whether the creative debugger is on.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public boolean creativeDebuggerEnabled;

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }
}
