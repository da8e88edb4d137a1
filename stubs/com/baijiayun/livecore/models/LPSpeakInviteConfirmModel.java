// Stand-in for the live-class SDK's answer to a speak invite (not served): confirm 1 accepts, 0 refuses.
package com.baijiayun.livecore.models;

public class LPSpeakInviteConfirmModel {
    public String userId;
    public int confirm;

    public LPSpeakInviteConfirmModel(String userId, int confirm) {
        this.userId = userId;
        this.confirm = confirm;
    }
}
