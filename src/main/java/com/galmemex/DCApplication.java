package com.galmemex;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is the running DCActivity, which makes itself the context in
 * onCreate, so the bridges that cast it to an Activity find one.
 */
public class DCApplication extends Application {
    private static DCApplication application;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context current) {
        context = current;
    }

    public static Application getApplication() {
        return application;
    }
}
