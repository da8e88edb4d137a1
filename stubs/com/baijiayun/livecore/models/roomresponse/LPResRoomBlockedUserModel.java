// Stand-in for the live-class SDK's kick-out notice (not served).
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;

public class LPResRoomBlockedUserModel {
    public LPUserModel blockedUser;

    public LPResRoomBlockedUserModel(LPUserModel blockedUser) {
        this.blockedUser = blockedUser;
    }
}
