// Stand-in for the live-class SDK's speak invite (not served): to is the invited user's id, invite 1 invites and 0
// cancels.
package com.baijiayun.livecore.models;

public class LPSpeakInviteModel {
    public String to;
    public int invite;

    public LPSpeakInviteModel(String to, int invite) {
        this.to = to;
        this.invite = invite;
    }
}
