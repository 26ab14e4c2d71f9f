package com.galmemex;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity. The game calls everything else.
 */
public class DCActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DCApplication.setContext(this);
    }
}
