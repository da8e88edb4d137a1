/*
 * An app hook that sets the live SDK's environment prefix and deployment type and then calls
 * LiveSDK.init. The settings are assigned before init. Sub-process creation does nothing.
 */
package com.brarinor.bjy_live;

import android.app.Application;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class Live_AppProxy implements UniAppHookProxy {


   public static LiveRoom liveRoom;

    @Override
    public void onCreate(Application application) {
        LiveSDK.customEnvironmentPrefix = "YOUR_ENVIRONMENT_PREFIX";
        LiveSDK.deployType = LPConstants.LPDeployType.Product; // 部署类型：Product 正式部署
        LiveSDK.init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
