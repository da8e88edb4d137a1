// Stand-in for the live-class SDK's speak response model (not served).
package com.baijiayun.livecore.models.imodels;

public interface IMediaControlModel extends IMediaModel {
    boolean isApplyAgreed();

    String getSenderUserId();
}
