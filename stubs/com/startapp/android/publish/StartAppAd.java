// Stand-in for the StartApp ad SDK: shows no ad, only records each call in the Android log.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "StartAppAd";

    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void init(Context context, String developerId, String appId) {
        Log.i(TAG, "init");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }
}
