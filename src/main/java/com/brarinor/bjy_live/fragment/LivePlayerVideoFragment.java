/*
 * Shows a live room's remote camera streams as a row of video views, one per media id that has
 * video on. subscribe takes the room's player and speak-queue model. It listens both for single
 * publish changes and for the full list of active speakers. Each view is tagged with its media id,
 * which lets a later publish event find that view and replace or remove it.
 */
package com.brarinor.bjy_live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.utils.ToastCompat;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.brarinor.bjy_live.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class LivePlayerVideoFragment extends Fragment {
    LinearLayout remoteVideoContainerLl;

    private CompositeDisposable compositeDisposable;
    private LiveRoom liveRoom;
    private LPPlayer lpPlayer;
    /**
     * This is static, so it is shared by every instance and rewritten by each onCreateView.
     */
    protected static ViewGroup.LayoutParams layoutParams;

    public LivePlayerVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_player, container, false);
        remoteVideoContainerLl = view.findViewById(R.id.main_menu_player_remote_video);
        int height = getResources().getDimensionPixelSize(R.dimen.remote_video_height);
        // The width keeps a 4:3 shape from the height resource; for example, a height of 300 px
        // gives a width of 400 px.
        int width = (int) (height * 4 / 3f);
        layoutParams = new ViewGroup.LayoutParams(width, height);

        return view;
    }

    public void subscribe(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        lpPlayer = liveRoom.getPlayer();
        // Calling subscribe again disposes the earlier subscriptions first, so handlers are not
        // registered twice.
        if (compositeDisposable != null)
            compositeDisposable.clear();
        compositeDisposable = new CompositeDisposable();

        compositeDisposable.add(this.liveRoom.getSpeakQueueVM().getObservableOfMediaPublish()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMediaModel -> {
                    String id = iMediaModel.getMediaId();
                    // An empty id or "-1" clears every video view. For "-1" with video off, the
                    // stream is also closed first.
                    if (TextUtils.isEmpty(id) || "-1".equals(id)) {
                        if ("-1".equals(id) && !iMediaModel.isVideoOn()) {
                            lpPlayer.playAVClose(id);
                        }
                        remoteVideoContainerLl.removeAllViews();
                        return;
                    }

                    // The view shown for this media id goes first, so a repeated "on" event
                    // replaces it and an "off" event also closes the stream.
                    remoteVideoContainerLl.removeView(remoteVideoContainerLl.findViewWithTag(id));
                    if (iMediaModel.isVideoOn()) {//开启
                        LPVideoView lpVideoView = initRemoteVideoView();
                        lpVideoView.setTag(id);
                        lpVideoView.setOnClickListener(v -> {
                        });
                        lpPlayer.playVideo(iMediaModel.getMediaId(),lpVideoView);
                        remoteVideoContainerLl.addView(lpVideoView,layoutParams);
                        showToast(String.format("%s打开了摄像头",iMediaModel.getUser().getName()));
                    }else {//关闭
                        lpPlayer.playAVClose(id);
                        showToast(String.format("%s关闭了摄像头",iMediaModel.getUser().getName()));
                    }
                }));

        compositeDisposable.add(this.liveRoom.getSpeakQueueVM()
                .getObservableOfActiveUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMediaModels -> {
                    // An empty list only shows a toast and leaves the current views in place. A
                    // non-empty list replaces all views, so speakers with video off get no view.
                    if (iMediaModels.size() == 0) {
                        showToast("当前无人发言");
                    } else {
                        remoteVideoContainerLl.removeAllViews();
                        for (IMediaModel iMediaModel : iMediaModels) {
                            if (iMediaModel.isVideoOn()) {//开启
                                LPVideoView lpVideoView = initRemoteVideoView();
                                lpVideoView.setTag(iMediaModel.getMediaId());
                                lpVideoView.setOnClickListener(v -> {
                                });
                                lpPlayer.playVideo(iMediaModel.getMediaId(), lpVideoView);
                                remoteVideoContainerLl.addView(lpVideoView, layoutParams);
                            }
                        }
                    }
                }));
        // The request is made after both subscriptions exist, so its answer reaches the
        // active-users handler above.
        this.liveRoom.getSpeakQueueVM().requestActiveUsers();
    }

    /**
     * This also refreshes the room's player in lpPlayer.
     */
    private LPVideoView initRemoteVideoView() {
        LPVideoView lpVideoView = new LPVideoView(getContext());
        // Each call builds a new surface-backed view scaled to fill its box.
        lpVideoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpVideoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        lpPlayer = liveRoom.getPlayer();
        return lpVideoView;
    }

    void showToast(String text) {
        ToastCompat.showToast(getContext(), text, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only subscriptions are released here; no stream is closed.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
