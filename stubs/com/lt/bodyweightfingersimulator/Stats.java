// Stand-in for the client of the launch statistics service, which can't be had here: it only
// records the launch in the log.
package com.lt.bodyweightfingersimulator;

import android.content.Context;
import android.util.Log;

public class Stats {

    public static void ex(Context context, String id, String key) {
        Log.i("Stats", "launch of " + context.getPackageName());
    }
}
