// Stand-in for the live-class SDK's sign entry model (not served): what a signed entry into a room carries.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPSignEnterRoomModel {
    public long roomId;
    public String userName;
    public String userNumber;
    public String userAvatar;
    public int controlState;
    public LPConstants.LPUserType userType;
    public String sign;

    public LPSignEnterRoomModel(long roomId, String userName, String userNumber, String userAvatar, int controlState,
                                LPConstants.LPUserType userType, String sign) {
        this.roomId = roomId;
        this.userName = userName;
        this.userNumber = userNumber;
        this.userAvatar = userAvatar;
        this.controlState = controlState;
        this.userType = userType;
        this.sign = sign;
    }
}
