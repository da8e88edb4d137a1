// Stand-in for the live-class SDK's media model (not served): one user's published stream.
package com.baijiayun.livecore.models.imodels;

public interface IMediaModel {
    String getMediaId();

    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();
}
