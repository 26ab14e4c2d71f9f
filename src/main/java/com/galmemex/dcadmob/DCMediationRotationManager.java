/*
 * Holds the ad unit IDs configured for one network, one list per ad type with a current index for
 * each, plus the rewarded load timeout. fetchIDs must run first: it reads comma-separated unit
 * strings and the timeout from native config and resets every index to zero. getUnit returns the
 * unit at the current index, increasePointer advances the index in a ring, and doubleTimeout and
 * resetTimeout adjust the timeout after failed and successful loads.
 */
package com.galmemex.dcadmob;

import com.galmemex.dcnative.DCNatives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCMediationRotationManager {
    Map<Long, List<String>> adIds = new HashMap<>(); //Multiple AD ids
    Map<Long, Long> pointers = new HashMap<Long, Long>(); //pointers for the current ad ID (incrementing is circular)
    /**
     * Default before fetchIDs runs; fetchIDs replaces it with the configured value, with 20 on a
     * parse failure, or with -1 to disable the timeout.
     */
    Long rewardedAdTimeout = 15l; // in seconds
    /**
     * Baseline that resetTimeout restores. It is taken after the unit-count check, so a disabled
     * timeout stays -1 after a reset.
     */
    Long initialRewardedAdTimeout = rewardedAdTimeout;

    public void fetchIDs(String networkName){


        String interstitialString = DCNatives.getStringConfigValue("interstitial_" + networkName + "_android");
        String appOpenString = DCNatives.getStringConfigValue("appopen_" + networkName + "_android" );
        String rewardedString = DCNatives.getStringConfigValue("rewarded_" + networkName + "_android" );
        try {
            // A missing or non-numeric value lands in the catch and gives 20 seconds.
            rewardedAdTimeout = Long.parseLong(DCNatives.getStringConfigValue("rewardedAdTimeout"));
        } catch (Exception e) {
            rewardedAdTimeout = 20L;
        }

        List<String> interstitialUnits = new ArrayList<>(); // comma-separated ad unit IDs
        if(interstitialString != null) {
            // Arrays.asList yields a fixed-size list. split keeps spaces, so "a, b" gives the
            // units "a" and " b".
            interstitialUnits = Arrays.asList(interstitialString.split(","));
        }

        List<String> appOpenUnits = new ArrayList<>(); // comma-separated ad unit IDs
        if(appOpenString != null) {
            appOpenUnits = Arrays.asList(appOpenString.split(","));
        }

        List<String> rewardedUnits = new ArrayList<>(); // comma-separated ad unit IDs
        if(rewardedString != null) {
            rewardedUnits = Arrays.asList(rewardedString.split(","));
        }
        // no rewarded timeout with fewer than two units
        if(rewardedUnits.size() < 2) {
            rewardedAdTimeout = -1l;
        }
        initialRewardedAdTimeout = rewardedAdTimeout;

        DCNatives.dcLog("DCMediationRotationManager", "Interstitial is " + interstitialString + "(" + interstitialUnits.size() +")  Rewarded is " + rewardedString + " appopen is " + appOpenString + " Rewareded Ad Timeout is " + rewardedAdTimeout);

        // Keys are boxed Longs, so lookups must pass Long values; an Integer key would not match.
        adIds.put(Long.valueOf(DCMediation.TYPE_INTERSTITIAL), interstitialUnits);
        adIds.put(Long.valueOf(DCMediation.TYPE_APPOPEN), appOpenUnits);
        adIds.put(Long.valueOf(DCMediation.TYPE_REWARDED), rewardedUnits);

        // Each fetch restarts every index at the first unit.
        pointers.put(Long.valueOf(DCMediation.TYPE_INTERSTITIAL), 0L);
        pointers.put(Long.valueOf(DCMediation.TYPE_APPOPEN), 0L);
        pointers.put(Long.valueOf(DCMediation.TYPE_REWARDED), 0L);

    }

    public String getUnit(Long type) {
        List<String> units = adIds.get(type);
        if (units != null && units.size() > 0) {
            Long pointerIndex = pointers.get(type);
            // An index past the end, e.g. one left over from a longer earlier list, falls back to
            // the first unit instead of failing.
            if (pointerIndex < units.size()) {
                DCNatives.dcLog("DCMediationRotationManager", "Returning index " + pointerIndex + " for type " + type);
                return units.get(pointerIndex.intValue());
            } else {
                DCNatives.dcLog("DCMediationRotationManager", "Invalid Ad Pointer, Returning first index  for type " + type);
                return units.get(0);
            }
        } else {
            // Null before fetchIDs has run or when the type has no units; the callers then skip
            // the load.
            return null;
        }
    }

    public void resetPointer(Long adType){
        pointers.put(adType, 0l);
        DCNatives.dcLog("DCMediationRotationManager", "Reset Ad Pointer for " + adType);
    }

    public void increasePointer(long adType){
        Long pointer = pointers.get(adType);
        if(pointer != null) {
            List<String> units = adIds.get(adType);
            // An empty list, e.g. a type with no configured units, leaves the index unchanged.
            if(units != null && units.size() > 0) {
                // Wraps around, e.g. with three units, index 2 advances to 0.
                pointer = (pointer + 1) % units.size();
            }
            DCNatives.dcLog("DCMediationRotationManager", "New Ad Pointer for " + adType + " is " + pointer);
            pointers.put(adType, pointer);
        }
    }

    public Long getRewardedAdTimeout(){
        return rewardedAdTimeout;
    }

    public void doubleTimeout() {
        // Grows without bound until resetTimeout runs, e.g. 15, 30, 60. A disabled value of -1
        // becomes -2 and so stays disabled.
        rewardedAdTimeout = rewardedAdTimeout * 2;
    }

    public void resetTimeout() {
        rewardedAdTimeout = initialRewardedAdTimeout;
    }
}
