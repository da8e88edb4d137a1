// Stand-in for the live-class SDK's media and speak models (not served): a user's stream state, and for a speak
// response whether it was agreed and who sent it.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMediaModel implements IMediaControlModel {
    public IUserModel user;
    public boolean videoOn;
    public boolean audioOn;
    public boolean applyAgreed;
    public String senderUserId;

    public LPMediaModel(IUserModel user, boolean videoOn, boolean audioOn) {
        this.user = user;
        this.videoOn = videoOn;
        this.audioOn = audioOn;
    }

    public LPMediaModel(IUserModel user, boolean applyAgreed, String senderUserId) {
        this.user = user;
        this.applyAgreed = applyAgreed;
        this.senderUserId = senderUserId;
    }

    /**
     * A user publishes one stream, named by the user id.
     */
    @Override
    public String getMediaId() {
        return user.getUserId();
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isApplyAgreed() {
        return applyAgreed;
    }

    @Override
    public String getSenderUserId() {
        return senderUserId;
    }
}
