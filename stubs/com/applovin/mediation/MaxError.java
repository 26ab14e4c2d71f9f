// Stand-in for AppLovin MAX's MaxError: the stand-in's ads never fail, so nothing makes one.
package com.applovin.mediation;

public class MaxError {
}
