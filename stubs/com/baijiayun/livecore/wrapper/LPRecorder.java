// Stand-in for the live-class SDK's recorder (not served): keeps the camera, microphone and publish state, emits the
// camera/mic events when they attach or detach, and publishes the user's media to the room.
package com.baijiayun.livecore.wrapper;

import android.hardware.Camera;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPRecorder {
    private final PublishSubject<Boolean> cameraOn = PublishSubject.create();
    private final PublishSubject<Boolean> micOn = PublishSubject.create();
    private final PublishSubject<BJYRtcCommon.UpPacketLossRate> upPacketLossRate = PublishSubject.create();
    private final LiveRoom liveRoom;
    public LPCameraView preview;
    public LPConstants.LPResolutionType definition = LPConstants.LPResolutionType.LOW;
    public BJYRtcCommon.VideoMirrorMode localMirrorMode = BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR;
    public BJYRtcCommon.VideoMirrorMode encMirrorMode = BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR;
    private boolean publishing;
    private boolean videoAttached;
    private boolean audioAttached;
    private boolean frontCamera = true;

    public LPRecorder(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    public boolean isAudioAttached() {
        return audioAttached;
    }

    public void setPreview(LPCameraView cameraView) {
        preview = cameraView;
    }

    public void publish() {
        publishing = true;
        republish();
        // In process nothing is lost on the way up.
        upPacketLossRate.onNext(new BJYRtcCommon.UpPacketLossRate(0));
    }

    public void stopPublishing() {
        if (publishing) {
            publishing = false;
            liveRoom.getRoomServer().stopPublish(liveRoom);
        }
    }

    private void republish() {
        if (publishing) {
            liveRoom.getRoomServer().publish(liveRoom, videoAttached, audioAttached);
        }
    }

    public void attachVideo() {
        videoAttached = true;
        cameraOn.onNext(true);
        republish();
    }

    public void detachVideo() {
        videoAttached = false;
        cameraOn.onNext(false);
        republish();
    }

    public void attachAudio() {
        audioAttached = true;
        micOn.onNext(true);
        republish();
    }

    public void detachAudio() {
        audioAttached = false;
        micOn.onNext(false);
        republish();
    }

    public void attachAVideo() {
        attachVideo();
        attachAudio();
    }

    public void detachAVideo() {
        detachVideo();
        detachAudio();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /**
     * True for the front camera.
     */
    public boolean getCameraOrientation() {
        return frontCamera;
    }

    public void setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
        this.definition = definition;
    }

    public void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {
        localMirrorMode = mode;
    }

    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {
        encMirrorMode = mode;
    }

    public Observable<Boolean> getObservableOfCameraOn() {
        return cameraOn;
    }

    public Observable<Boolean> getObservableOfMicOn() {
        return micOn;
    }

    /**
     * No microphone is read here, so no volume is ever reported.
     */
    public Observable<Integer> getObservableOfVolume() {
        return Observable.never();
    }

    public Observable<BJYRtcCommon.UpPacketLossRate> getObservableOfUpPacketLossRate() {
        return upPacketLossRate;
    }
}
