// Stand-in for Prebid's fetch results.
package org.prebid.mobile.api.data;

public enum FetchDemandResult { NO_BIDS }
