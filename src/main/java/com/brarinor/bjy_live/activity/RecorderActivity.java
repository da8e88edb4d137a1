/*
 * Publishes the local camera and microphone through the room's LPRecorder and plays one remote
 * speaker through LPPlayer. Buttons drive publishing, camera switching, track attach and detach,
 * capture resolution and mirror mode, each guarded by the recorder's current state. Subscriptions
 * turn recorder and speak-queue events into status labels, toasts and remote playback into
 * lpVideoView. initVideo, called at the end of initView, creates the player and view those
 * subscriptions use. onDestroy stops publishing and closes the remote stream that was recorded.
 */
package com.brarinor.bjy_live.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.brarinor.bjy_live.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RecorderActivity extends BaseActivity {

    Button publishBt;
    TextView localVideoDefinitionTv;
    TextView upPacketLossRateTv;
    TextView localVideoMirrorModeTv;
    TextView localVideoStatusTv;
    TextView localAudioStatusTv;
    ImageView closeVideoIv;
    TextView currentCameraOrientationTv;
    TextView cameraCountTv;
    FrameLayout flLocal;
    private LPCameraView lpCameraView;
    private LPVideoView lpVideoView;
    private LPRecorder recorder;
    private LPPlayer player;
    /**
     * Media id of the first active user, set by the active-users handler; onDestroy closes its
     * playback when it is set.
     */
    private String mediaId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_menu_recorder;
    }

    @Override
    protected void initView() {
        // Taken first because the camera count label below reads from it.
        recorder = liveRoom.getRecorder();

        lpCameraView = new LPCameraView(mContext);

        flLocal = findViewById(R.id.main_menu_recorder_local);
        localVideoDefinitionTv = findViewById(R.id.local_video_definition);
        upPacketLossRateTv = findViewById(R.id.up_packet_loss_rate);
        localVideoMirrorModeTv = findViewById(R.id.local_mirror_mode);
        publishBt = findViewById(R.id.publish_local_video);
        localVideoStatusTv = findViewById(R.id.local_video_status);
        localAudioStatusTv = findViewById(R.id.local_audio_status);
        closeVideoIv = findViewById(R.id.main_menu_recorder_local_image);
        currentCameraOrientationTv = findViewById(R.id.current_camera_orientation);
        cameraCountTv = findViewById(R.id.camera_count);
        // Shows the count reported by the recorder, for example 2 for a front and a back camera.
        cameraCountTv.setText(String.format("摄像头的数量:%d", recorder.getCameraCount()));

        // Only the label starts at horizontal mirror; no mirror mode is sent to the recorder here.
        localVideoMirrorModeTv.setText(getMirrorText(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR));

        // The camera view is added to flLocal only while it is in no layout, so a second publish
        // before the first is confirmed, or after publishing stopped, reuses it.
        setOnClickListener(R.id.publish_local_video, v -> {
            // Repeated taps while publishing do nothing.
            if (recorder.isPublishing()) {
                return;
            }
            lpCameraView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
            lpCameraView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
            if (lpCameraView.getParent() == null) flLocal.addView(lpCameraView);
            recorder.setPreview(lpCameraView);
            recorder.attachVideo();
            recorder.attachAudio();
            recorder.publish();
        });
        setOnClickListener(R.id.switch_camera, v -> {
            switchCameraOrientation();
        });
        setOnClickListener(R.id.open_local_video, v -> {
            openLocalVideo();
        });
        setOnClickListener(R.id.close_local_video, v -> {
            closeLocalVideo();
        });
        setOnClickListener(R.id.open_local_audio, v -> {
            openLocalAudio();
        });
        setOnClickListener(R.id.close_local_audio, v -> {
            closeLocalAudio();
        });
        setOnClickListener(R.id.open_local_avideo, v -> {
            openLocalAVideo();
        });
        setOnClickListener(R.id.close_local_avideo, v -> {
            closeLocalAVideo();
        });
        setOnClickListener(R.id.resolution_low, v -> {
            // Each resolution button sets the capture definition and then the matching label.
            recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType.LOW);
            setLocalDefinitionChange(LPConstants.LPResolutionType.LOW);
        });
        setOnClickListener(R.id.resolution_high, v -> {
            recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH);
            setLocalDefinitionChange(LPConstants.LPResolutionType.HIGH);
        });
        setOnClickListener(R.id.resolution_360, v -> {
            recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._360);
            setLocalDefinitionChange(LPConstants.LPResolutionType._360);
        });
        setOnClickListener(R.id.resolution_720, v -> {
            recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._720);
            setLocalDefinitionChange(LPConstants.LPResolutionType._720);
        });

        setOnClickListener(R.id.resolution_1080, v -> {
            recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._1080);
            setLocalDefinitionChange(LPConstants.LPResolutionType._1080);
        });
        setOnClickListener(R.id.auto_mirror_mode, v -> {
            // The local and the encoded mirror mode get the same value, and the label follows.
            recorder.setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR);
            recorder.setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR);
            localVideoMirrorModeTv.setText(getMirrorText(BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR));

        });
        setOnClickListener(R.id.horizontal_mirror_mode, v -> {
            recorder.setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR);
            recorder.setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR);

            localVideoMirrorModeTv.setText(getMirrorText(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR));

        });
        setOnClickListener(R.id.vertical_mirror_mode, v -> {
            recorder.setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR);
            recorder.setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR);

            localVideoMirrorModeTv.setText(getMirrorText(BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR));

        });
        setOnClickListener(R.id.vertical_horizontal_mirror_mode, v -> {
            recorder.setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR);
            recorder.setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR);

            localVideoMirrorModeTv.setText(getMirrorText(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR));

        });

        // Creates the remote view and the player that the media subscriptions in subscribe play
        // into.
        initVideo();
    }

    private void switchCameraOrientation() {
        // Switching requires an attached camera, active publishing and at least two cameras; with
        // one camera it only shows a toast.
        if (!recorder.isVideoAttached()) {
            showToast("请先打开摄像头");
            return;
        }
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (recorder.getCameraCount() <= 1) {
            showToast("摄像头数量不够,无法切换");
            return;
        }
        recorder.switchCamera();
        // A true getCameraOrientation is labelled as the front camera, false as the back camera.
        if (recorder.getCameraOrientation()) {
            currentCameraOrientationTv.setText("当前摄像头:前置摄像头");
        } else {
            currentCameraOrientationTv.setText("当前摄像头:后置摄像头");
        }
    }

    @Override
    protected void subscribe() {
        // Asks for the current speakers; the reply arrives through getObservableOfActiveUsers
        // below.
        liveRoom.getSpeakQueueVM().requestActiveUsers();
        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfMediaPublish()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMediaModel -> {
                    // This local mediaId shadows the field, so streams seen here are not closed in
                    // onDestroy.
                    String mediaId = iMediaModel.getMediaId();
                    // With video on, the stream plays into lpVideoView; with video and audio both
                    // off, the stream is closed. Audio only leaves playback as it is but still
                    // shows the camera-closed toast.
                    if (iMediaModel.isVideoOn()) {
                        player.playVideo(mediaId, lpVideoView);
                    } else if (!iMediaModel.isVideoOn() && !iMediaModel.isAudioOn()) {
                        player.playAVClose(mediaId);
                    }
                    if (iMediaModel.isVideoOn()) {
                        showToast(String.format("%s打开了摄像头", iMediaModel.getUser().getName()));
                    } else {
                        showToast(String.format("%s关闭了摄像头", iMediaModel.getUser().getName()));
                    }
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfActiveUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMediaModels -> {
                    // Only the first speaker in the list is played, replacing whatever lpVideoView
                    // showed.
                    if (iMediaModels.size() == 0) {
                        showToast("当前无人发言");
                    } else {
                        mediaId = iMediaModels.get(0).getMediaId();
                        player.playVideo(mediaId, lpVideoView);
                    }
                }));

        compositeDisposable.add(recorder.getObservableOfCameraOn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOn -> {
                    // Camera state swaps the camera view and the placeholder image, and shows or
                    // hides the orientation label.
                    if (isOn) {
                        showToast("摄像头打开");
                        localVideoStatusTv.setText("摄像头:开启");
                        closeVideoIv.setVisibility(View.GONE);
                        lpCameraView.setVisibility(View.VISIBLE);
                        currentCameraOrientationTv.setVisibility(View.VISIBLE);
                        if (recorder.getCameraOrientation()) {
                            currentCameraOrientationTv.setText("当前摄像头:前置摄像头");
                        } else {
                            currentCameraOrientationTv.setText("当前摄像头:后置摄像头");
                        }
                    } else {
                        showToast("摄像头关闭");
                        localVideoStatusTv.setText("摄像头:关闭");
                        closeVideoIv.setVisibility(View.VISIBLE);
                        lpCameraView.setVisibility(View.GONE);
                        currentCameraOrientationTv.setVisibility(View.GONE);
                    }
                }));

        compositeDisposable.add(recorder.getObservableOfMicOn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOn -> {
                    if (isOn) {
                        showToast("麦克风打开");
                        localAudioStatusTv.setText("麦克风:开启");

                    } else {
                        showToast("麦克风关闭");
                        localAudioStatusTv.setText("麦克风:关闭");
                    }
                }));

        compositeDisposable.add(recorder.getObservableOfVolume()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                }));


        compositeDisposable.add(recorder.getObservableOfUpPacketLossRate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bjyRtcUpPacketLossRate -> {
                    // Shows the recorder's upload loss rate formatted as an integer.
                    upPacketLossRateTv.setText(String.format("上行丢包率为:%d", bjyRtcUpPacketLossRate.uploadLossRate));
                }));
    }

    private void initVideo() {
        lpVideoView = new LPVideoView(mContext);
        lpVideoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpVideoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        ((FrameLayout) findViewById(R.id.main_menu_recorder_remote)).addView(lpVideoView);
        player = liveRoom.getPlayer();
    }

    /**
     * Maps the four handled modes to labels; any other mode returns null.
     */
    private String getMirrorText(BJYRtcCommon.VideoMirrorMode videoMirrorMode) {
        String ret = null;
        switch (videoMirrorMode) {
            case AUTO_MIRROR:
                ret = "正常模式";
                break;
            case VERTICAL_MIRROR:
                ret = "垂直镜像";
                break;
            case HORIZONTAL_MIRROR:
                ret = "水平镜像";
                break;
            case HORIZONTAL_VERTICAL_MIRROR:
                ret = "中心对称镜像";
                break;
        }
        return ret;
    }

    /**
     * Updates only the label, since the caller has already set the recorder; other resolution
     * types leave the text unchanged.
     */
    private void setLocalDefinitionChange(LPConstants.LPResolutionType lpResolutionType) {
        switch (lpResolutionType) {
            case LOW:
                localVideoDefinitionTv.setText("当前分辨率为320*240");
                break;
            case HIGH:
                localVideoDefinitionTv.setText("当前分辨率为640*480");
                break;
            case _360:
                localVideoDefinitionTv.setText("当前分辨率为480*360");
                break;
            case _720:
                localVideoDefinitionTv.setText("当前分辨率为1280*720");
                break;
            case _1080:
                localVideoDefinitionTv.setText("当前分辨率为1920*1080");
                break;
        }
    }

    /**
     * Requires publishing. If video is already attached nothing happens; otherwise it attaches
     * video and binds the preview to lpCameraView again.
     */
    private void openLocalVideo() {
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (recorder.isVideoAttached()) {
            return;
        }
        recorder.attachVideo();
        recorder.setPreview(lpCameraView);
    }

    /**
     * Unlike the audio and combined close actions, this does not check publishing.
     */
    private void closeLocalVideo() {
        if (!recorder.isVideoAttached()) {
            showToast("摄像头未打开");
            return;
        }
        recorder.detachVideo();
    }

    private void openLocalAudio() {
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (recorder.isAudioAttached()) {
            return;
        }
        recorder.attachAudio();
    }

    private void closeLocalAudio() {
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (!recorder.isAudioAttached()) {
            showToast("麦克风未打开");
            return;
        }
        recorder.detachAudio();
    }

    /**
     * Combined open needs both tracks detached, and combined close needs both attached. With video
     * on and audio off both are refused, and the single-track buttons must be used.
     */
    private void openLocalAVideo() {
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (recorder.isVideoAttached() || recorder.isAudioAttached()) {
            showToast("将音视频都关闭后再尝试");
            return;
        }
        recorder.attachAVideo();
        recorder.setPreview(lpCameraView);
    }

    private void closeLocalAVideo() {
        if (!recorder.isPublishing()) {
            showToast("请先开始推流");
            return;
        }
        if (!recorder.isAudioAttached() || !recorder.isVideoAttached()) {
            showToast("将音视频都打开后再尝试");
            return;
        }
        recorder.detachAVideo();
    }

    /**
     * Stops publishing after super.onDestroy, then closes remote playback only if the active-users
     * handler stored a mediaId.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recorder.stopPublishing();
        if (mediaId == null) {
            return;
        }
        player.playAVClose(mediaId);
    }
}
