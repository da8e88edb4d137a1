// Stand-in for the live-class SDK's launch listener (not served).
package com.baijiayun.livecore.listener;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalSteps);

    void onLaunchError(LPError lpError);

    void onLaunchSuccess(LiveRoom liveRoom);
}
