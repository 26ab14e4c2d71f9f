package com.galmemex.dcadmob;

import android.app.Activity;
import android.os.Bundle;

/**
 * Contract for loading one ad with the given activity and server parameters.
 */
public interface AdFetcher {
  /**
   * Called to load an ad.
   */
  void fetchAd(Activity activity, Bundle serverParameters, Runnable fetchNextAd);

}
