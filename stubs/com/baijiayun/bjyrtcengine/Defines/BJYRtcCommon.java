// Stand-in for the live-class SDK's RTC engine definitions (not served).
package com.baijiayun.bjyrtcengine.Defines;

public class BJYRtcCommon {
    public enum VideoMirrorMode {AUTO_MIRROR, HORIZONTAL_MIRROR, VERTICAL_MIRROR, HORIZONTAL_VERTICAL_MIRROR}

    public enum DualStreamType {VIDEO_STREAM_HIGH, VIDEO_STREAM_LOW}

    /**
     * Upstream packet loss of the local stream, in percent.
     */
    public static class UpPacketLossRate {
        public final int uploadLossRate;

        public UpPacketLossRate(int uploadLossRate) {
            this.uploadLossRate = uploadLossRate;
        }
    }
}
