/*
 * A uni-app module that exposes gotoNativePage to JavaScript. The call opens MainActivity with the
 * room, sign and user fields taken from the options object, using request code 1000. When a result
 * comes back with result code 1000, it fires the global "toback" event to the script side.
 */
package com.brarinor.bjy_live;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class LiveModule extends UniModule  {

    String TAG = "LiveModule";

    public static AbsSDKInstance uniInstance;

    @UniJSMethod(uiThread = true)
    public void gotoNativePage(JSONObject options) {

        // The page opens only when the host context is an Activity; otherwise the call does
        // nothing.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {

            Intent intent  =new Intent(mUniSDKInstance.getContext(), MainActivity.class);
            intent.putExtra("RoomId",options.getString("room_id"));
            intent.putExtra("Sign",options.getString("sign"));
            intent.putExtra("UserName",options.getString("user_name"));
            intent.putExtra("UserAvatar",options.getString("user_avatar"));
            intent.putExtra("UserNumber",options.getString("user_number"));
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check is on the result code, not the request code, so any returning activity that
        // sets result 1000 fires the event.
        if (resultCode == 1000) {
            mUniSDKInstance.fireGlobalEventCallback("toback", null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
