// Stand-in for the live-class SDK's user-in notice (not served).
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPResRoomUserInModel {
    private final IUserModel user;

    public LPResRoomUserInModel(IUserModel user) {
        this.user = user;
    }

    public IUserModel getUser() {
        return user;
    }
}
