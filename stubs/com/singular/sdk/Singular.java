// Stand-in for the Singular SDK: keeps what it was given, for a test to read; it sends nothing.
package com.singular.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Singular {
    public static SingularConfig config;
    public static String customUserId;
    /** Each revenue as "currency amount". */
    public static final List<String> revenues = new ArrayList<>();
    public static final List<SingularAdData> adRevenues = new ArrayList<>();

    public static void init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
    }

    public static void revenue(String currency, double amount) {
        revenues.add(currency + " " + amount);
    }

    public static void adRevenue(SingularAdData data) {
        adRevenues.add(data);
    }

    public static void setCustomUserId(String id) {
        customUserId = id;
    }
}
