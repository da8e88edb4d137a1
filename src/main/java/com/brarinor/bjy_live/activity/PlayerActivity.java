/*
 * Shows remote speakers' video as fixed-size thumbnails in a row and can publish the local camera
 * and microphone. initView binds views, computes the shared thumbnail size, takes the room's
 * player and wires buttons for muting everyone, audio routing, publishing and requesting active
 * speakers. subscribe watches two speak-queue streams on the main thread: single media-publish
 * events add or remove the thumbnail tagged with that media id, while an active-user list rebuilds
 * the whole row. Tapping a thumbnail opens OperateVideoFragment, which calls back through the
 * VideoOperationListener methods to mute, unmute or switch the stream quality for that media id.
 */
package com.brarinor.bjy_live.activity;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.fragment.OperateVideoFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class PlayerActivity extends BaseActivity implements OperateVideoFragment.VideoOperationListener {

    /**
     * Static and shared by every thumbnail; assigned in initRemoteVideoParams before any thumbnail
     * is added.
     */
    protected static ViewGroup.LayoutParams layoutParams;
    /**
     * Each child is tagged with its media id so a later event can find and remove it with
     * findViewWithTag.
     */
    LinearLayout remoteVideoContainerLl;
    FrameLayout localVideoContainerFl;
    TextView remoteAudioStateTv;
    TextView remoteVideoStateTv;
    TextView remoteVideoDefinitionTv;
    private List<IMediaModel> users;
    /**
     * Fetched on the first publish click, so it is null until then; onDestroy checks for that.
     */
    private LPRecorder recorder;
    private LPPlayer lpPlayer;
    private LPCameraView lpCameraView;
    private String mediaId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_player;
    }

    @Override
    protected void initView() {
        remoteVideoContainerLl = findViewById(R.id.main_menu_player_remote_video);
        localVideoContainerFl = findViewById(R.id.main_menu_player_local_video);
        remoteVideoDefinitionTv = findViewById(R.id.remote_video_definition);
        remoteVideoStateTv = findViewById(R.id.remote_video_state);
        remoteAudioStateTv = findViewById(R.id.remote_audio_state);
        initRemoteVideoParams();
        lpPlayer = liveRoom.getPlayer();
        // true mutes every remote video, false in the matching open button unmutes it.
        setOnClickListener(R.id.mute_all_remote_video, v -> {
            lpPlayer.muteAllRemoteVideo(true);
            showToast("关闭所有视频");
        });
        setOnClickListener(R.id.mute_all_remote_audio, v -> {
            lpPlayer.muteAllRemoteAudio(true);
            showToast("关闭所有音频");
        });
        setOnClickListener(R.id.open_all_remote_video, v -> {
            lpPlayer.muteAllRemoteVideo(false);
            showToast("打开所有视频");
        });
        setOnClickListener(R.id.open_all_remote_audio, v -> {
            lpPlayer.muteAllRemoteAudio(false);
            showToast("打开所有音频");
        });
        // enableSpeakerPhone(false) routes audio away from the loudspeaker; the next button routes
        // it back.
        setOnClickListener(R.id.earphone, v -> {
            lpPlayer.enableSpeakerPhone(false);
        });
        setOnClickListener(R.id.speakerphone, v -> {
            lpPlayer.enableSpeakerPhone(true);
        });
        // Returns early while already publishing, so repeat clicks do not stack camera views;
        // otherwise the preview is set before video and audio are attached and publish is called.
        setOnClickListener(R.id.publish_local_video, v -> {
            recorder = liveRoom.getRecorder();
            if (recorder.isPublishing()) {
                return;
            }
            lpCameraView = new LPCameraView(mContext);
            lpCameraView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
            lpCameraView.setAspectRatio(LPConstants.LPAspectRatio.Fit);
            localVideoContainerFl.addView(lpCameraView);
            recorder.setPreview(lpCameraView);
            recorder.attachVideo();
            recorder.attachAudio();
            recorder.publish();
        });

        // The answer arrives through the getObservableOfActiveUsers subscription in subscribe.
        setOnClickListener(R.id.pull_remote_video, v -> {
            liveRoom.getSpeakQueueVM().requestActiveUsers();
        });
    }


    private void initRemoteVideoParams() {
        //计算缩略图的宽高,宽度根据4:3的比例设置
        int height = getResources().getDimensionPixelSize(R.dimen.remote_video_height);
        // 1.3333334f is 4/3, e.g. a 300 px height gives (int) 400.00002 = 400 px width.
        int width = (int) (1.3333334f * height);
        layoutParams = new ViewGroup.LayoutParams(width, height);
    }

    @Override
    protected void subscribe() {
        //摄像头状态变化
        compositeDisposable.add(
                liveRoom.getSpeakQueueVM().getObservableOfMediaPublish()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(iMediaModel -> {
                            String mediaId = iMediaModel.getMediaId();
                            // An empty or "-1" media id clears every thumbnail; only "-1" with
                            // video off also closes that stream.
                            if (TextUtils.isEmpty(mediaId) || "-1".equals(mediaId)) {
                                if ("-1".equals(mediaId) && !iMediaModel.isVideoOn()) {
                                    lpPlayer.playAVClose(mediaId);
                                }
                                remoteVideoContainerLl.removeAllViews();
                                return;
                            }
                            // Each event first removes the view shown for its media id, so a
                            // camera-on event replaces it and camera-off also closes the stream.
                            remoteVideoContainerLl.removeView(remoteVideoContainerLl.findViewWithTag(mediaId));
                            if (iMediaModel.isVideoOn()) {//开启摄像头
                                // A fresh view per event, tagged so the next event for the same
                                // media id removes it.
                                final LPVideoView lpVideoView = initRemoteVideoView();
                                lpVideoView.setTag(mediaId);
                                // The click handler captures this event's model, so the dialog
                                // controls that stream.
                                lpVideoView.setOnClickListener(v -> {
                                    OperateVideoFragment fragment = new OperateVideoFragment(iMediaModel);
                                    fragment.show(getSupportFragmentManager(), "operateVideo");
                                });
                                lpPlayer.playVideo(iMediaModel.getMediaId(), lpVideoView);
                                remoteVideoContainerLl.addView(lpVideoView, layoutParams);
                                showToast(String.format("%s打开了摄像头", iMediaModel.getUser().getName()));
                            } else {
                                lpPlayer.playAVClose(mediaId);
                                showToast(String.format("%s关闭了摄像头", iMediaModel.getUser().getName()));
                            }
                        }));

        //拉取远端视频
        compositeDisposable.add(
                liveRoom.getSpeakQueueVM().getObservableOfActiveUsers()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            // An empty list only toasts; existing thumbnails are left in place.
                            if (list.size() == 0) {
                                showToast("当前无人发言");
                            } else {
                                // Otherwise the row is rebuilt from scratch, and speakers with
                                // video off get no thumbnail.
                                remoteVideoContainerLl.removeAllViews();
                                for (IMediaModel model : list) {
                                    if (model.isVideoOn()) {
                                        final LPVideoView lpVideoView = initRemoteVideoView();
                                        lpVideoView.setTag(model.getMediaId());
                                        lpVideoView.setOnClickListener(v -> {
                                            OperateVideoFragment fragment = new OperateVideoFragment(model);
                                            fragment.show(getSupportFragmentManager(), "operateVideo");
                                        });
                                        lpPlayer.playVideo(model.getMediaId(), lpVideoView);
                                        remoteVideoContainerLl.addView(lpVideoView, layoutParams);
                                    }
                                }
                            }
                        }));
        // Asks once at startup so speakers already live appear without pressing the button.
        liveRoom.getSpeakQueueVM().requestActiveUsers();
    }

    /**
     * Remote views use Fill while the local camera view uses Fit; the room's player is also
     * re-read here.
     */
    private LPVideoView initRemoteVideoView() {
        LPVideoView lpVideoView = new LPVideoView(mContext);
        lpVideoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpVideoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        lpPlayer = liveRoom.getPlayer();
        return lpVideoView;
    }

    /**
     * Maps a definition to its display label; values outside these cases give an empty string.
     */
    public String definitionToString(LPConstants.VideoDefinition definition) {
        switch (definition) {
            case Low:
                return "低清";
            case Std:
                return "流畅";
            case High:
                return "高清";
            case Super:
                return "超清";
            case _720P:
                return "720P";
            case _1080P:
                return "1080P";
            default:
                return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.stopPublishing();
        }
        if (users == null) return;
        if (!users.isEmpty()) {
            for (IMediaModel model : users) {
                lpPlayer.playAVClose(model.getMediaId());
            }
        }
    }

    @Override
    public void openVideo(IMediaModel iMediaModel) {
        lpPlayer.muteRemoteVideo(iMediaModel.getMediaId(), false);
    }

    @Override
    public void closeVideo(IMediaModel iMediaModel) {
        lpPlayer.muteRemoteVideo(iMediaModel.getMediaId(), true);
    }

    @Override
    public void openAudio(IMediaModel iMediaModel) {
        lpPlayer.muteRemoteAudio(iMediaModel.getMediaId(), false);
    }

    @Override
    public void closeAudio(IMediaModel iMediaModel) {
        lpPlayer.muteRemoteAudio(iMediaModel.getMediaId(), true);
    }

    @Override
    public void pullHighVideoStream(IMediaModel iMediaModel) {
        lpPlayer.setRemoteVideoStreamType(iMediaModel.getMediaId(), BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
    }

    @Override
    public void pullLowVideoStream(IMediaModel iMediaModel) {
        lpPlayer.setRemoteVideoStreamType(iMediaModel.getMediaId(), BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
    }
}
