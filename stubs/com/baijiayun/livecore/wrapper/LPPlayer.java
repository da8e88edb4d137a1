// Stand-in for the live-class SDK's player (not served): keeps which stream plays in which view and the mute and
// stream type choices; the speakerphone goes to the real AudioManager.
package com.baijiayun.livecore.wrapper;

import android.content.Context;
import android.media.AudioManager;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.HashMap;
import java.util.Map;

public class LPPlayer {
    private final AudioManager audioManager;
    private final Map<String, LPVideoView> playing = new HashMap<>();
    private boolean allVideoMuted;
    private boolean allAudioMuted;

    public LPPlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void playVideo(String mediaId, LPVideoView videoView) {
        videoView.mediaId = mediaId;
        videoView.videoMuted = allVideoMuted;
        videoView.audioMuted = allAudioMuted;
        playing.put(mediaId, videoView);
    }

    public void playAVClose(String mediaId) {
        LPVideoView videoView = playing.remove(mediaId);
        if (videoView != null) {
            videoView.mediaId = null;
        }
    }

    public void muteRemoteVideo(String mediaId, boolean mute) {
        LPVideoView videoView = playing.get(mediaId);
        if (videoView != null) videoView.videoMuted = mute;
    }

    public void muteRemoteAudio(String mediaId, boolean mute) {
        LPVideoView videoView = playing.get(mediaId);
        if (videoView != null) videoView.audioMuted = mute;
    }

    public void muteAllRemoteVideo(boolean mute) {
        allVideoMuted = mute;
        for (LPVideoView videoView : playing.values()) videoView.videoMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        allAudioMuted = mute;
        for (LPVideoView videoView : playing.values()) videoView.audioMuted = mute;
    }

    public void enableSpeakerPhone(boolean enable) {
        audioManager.setSpeakerphoneOn(enable);
    }

    public void setRemoteVideoStreamType(String mediaId, BJYRtcCommon.DualStreamType streamType) {
        LPVideoView videoView = playing.get(mediaId);
        if (videoView != null) videoView.streamType = streamType;
    }
}
