// Stand-in for the live-class SDK's video renderer (not served): a plain view that keeps what the player set on it.
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;

public class LPVideoView extends FrameLayout {
    public LPConstants.LPVideoViewType viewType;
    public LPConstants.LPAspectRatio aspectRatio;
    /**
     * The stream shown here, set by LPPlayer.playVideo; null when nothing plays.
     */
    public String mediaId;
    public boolean videoMuted;
    public boolean audioMuted;
    public BJYRtcCommon.DualStreamType streamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;

    public LPVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setViewType(LPConstants.LPVideoViewType viewType) {
        this.viewType = viewType;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
