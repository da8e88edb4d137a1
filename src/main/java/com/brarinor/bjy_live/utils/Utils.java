/*
 * Static helpers for the activities. They convert dp to pixels, ask for the camera or microphone
 * permission when it is not yet granted, and turn the device type from a login conflict into a
 * display string.
 */
package com.brarinor.bjy_live.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.context.LPConstants;

public class Utils {

    /**
     * Request codes handed to requestPermissions. The answer comes back to the activity's
     * onRequestPermissionsResult with 1 for the camera and 2 for the microphone.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_MIC = 2;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel. For example,
        // 1.5 dp at density 1.5 gives 2.25 + 0.5 = 2.75, which truncates to 2.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void checkCameraPermission(Activity activity) {
        checkPermission(activity, Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
    }

    public static void checkMicPermission(Activity activity) {
        checkPermission(activity, Manifest.permission.RECORD_AUDIO, REQUEST_CODE_MIC);
    }

    private static void checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: this method returns before the user answers, and it
            // does nothing when the permission is already granted.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * 登录冲突时对方的设备类型，type 为 LPConstants.LPEndType 的 getType()
     */
    public static String convertTypeToString(int type) {
        // Types are compared in order, and any type matching none of them, including unknown ones,
        // gives "其他设备".
        if (type == LPConstants.LPEndType.PC_Client.getType()) {
            return "PC客户端";
        } else if (type == LPConstants.LPEndType.PC_HTML.getType()) {
            return "PC网页";
        } else if (type == LPConstants.LPEndType.PC_H5.getType()) {
            return "H5网页";
        } else if (type == LPConstants.LPEndType.iOS.getType()) {
            return "iOS设备";
        } else if (type == LPConstants.LPEndType.Android.getType()) {
            return "Android设备";
        } else if (type == LPConstants.LPEndType.PC_MAC_Client.getType()) {
            return "Mac客户端";
        }
        return "其他设备";
    }
}
