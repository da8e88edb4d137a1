// Stand-in for the live-class SDK's logger (not served): writes to the Android log.
package com.baijiayun.livecore.utils;

import android.util.Log;

public class LPLogger {
    public static void i(String message) {
        Log.i("LPLogger", message);
    }
}
