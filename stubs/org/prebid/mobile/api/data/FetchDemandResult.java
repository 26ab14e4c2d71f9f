// Stand-in for Prebid's fetch results.
package org.prebid.mobile.api.data;

public enum FetchDemandResult { SUCCESS, NO_BIDS }
