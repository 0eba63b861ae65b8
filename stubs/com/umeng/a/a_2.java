// Stand-in for the analytics SDK under its obfuscated name: sends nothing anywhere, records each
// call in the Android log under one tag.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static final String TAG = "Analytics";

    /** Records the named event. */
    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /** Records the session's resume. */
    public static void b(Context context) {
        Log.i(TAG, "resume");
    }

    /** Records the session's pause. */
    public static void a(Context context) {
        Log.i(TAG, "pause");
    }
}
