// Stand-in for Prebid's ad unit formats.
package org.prebid.mobile.api.data;

public enum AdUnitFormat { BANNER, VIDEO }
