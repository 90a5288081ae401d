/*
 * Stand-in for the comScore audience-measurement SDK, whose API of this version is not served.
 * It keeps what the app hands it and logs each call under the tag "comScore"; it sends nothing
 * anywhere.
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Context, C2, secret and labels are only held in static fields that no shown method reads; start
 * and view log just their own labels.
 */
public class comScore {
    private static final String TAG = "comScore";

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static final Map<String, String> labels = new HashMap<String, String>();

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
        Log.i(TAG, "customerC2 " + c2);
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
        Log.i(TAG, "publisherSecret set");
    }

    public static void setAutoStartLabel(String name, String value) {
        labels.put(name, value);
        Log.i(TAG, "autoStartLabel " + name + "=" + value);
    }

    public static void setLabels(Map<String, String> newLabels) {
        labels.putAll(newLabels);
        Log.i(TAG, "labels " + newLabels);
    }

    public static void start(Map<String, String> startLabels) {
        Log.i(TAG, "start " + startLabels);
    }

    public static void view(Map<String, String> viewLabels) {
        Log.i(TAG, "view " + viewLabels);
    }
}
