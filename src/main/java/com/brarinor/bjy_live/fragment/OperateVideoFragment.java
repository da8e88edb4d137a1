/*
 * Shows a list dialog of six actions on one media stream: turn its video or audio on or off, or
 * pull its high or low stream. A tap calls the matching VideoOperationListener method on the host
 * activity with the stored media model. The host is cast to that listener in onAttach, after
 * super.onAttach, and a host that does not implement it throws ClassCastException.
 */
package com.brarinor.bjy_live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.livecore.models.imodels.IMediaModel;

public class OperateVideoFragment extends DialogFragment {
    IMediaModel iMediaModel;

    VideoOperationListener videoOperationListener;

    /**
     * Positions here are the indexes handled in onCreateDialog: 0 and 1 are video, 2 and 3 are
     * audio, 4 is the high stream and 5 is the low stream. Reordering one without the other sends
     * taps to the wrong action.
     */
    private String[] operations = new String[]{
            "打开视频",
            "关闭视频",
            "打开音频",
            "关闭音频",
            "拉大流",
            "拉小流"
    };

    public OperateVideoFragment() {
    }

    /**
     * A fragment re-created by the system uses the no-arg constructor, so iMediaModel is then
     * null.
     */
    public OperateVideoFragment(IMediaModel iMediaModel) {
        this.iMediaModel = iMediaModel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.videoOperationListener = (VideoOperationListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every case forwards the same iMediaModel, so the listener decides what to do
                // with it, including when it is null after re-creation.
                switch (i) {
                    case 0:
                        videoOperationListener.openVideo(iMediaModel);
                        break;
                    case 1:
                        videoOperationListener.closeVideo(iMediaModel);
                        break;
                    case 2:
                        videoOperationListener.openAudio(iMediaModel);
                        break;
                    case 3:
                        videoOperationListener.closeAudio(iMediaModel);
                        break;
                    case 4:
                        videoOperationListener.pullHighVideoStream(iMediaModel);
                        break;
                    case 5:
                        videoOperationListener.pullLowVideoStream(iMediaModel);
                        break;
                }
            }
        });
        return builder.create();
    }

    public interface VideoOperationListener {
        void openVideo(IMediaModel iMediaModel);

        void closeVideo(IMediaModel iMediaModel);

        void openAudio(IMediaModel iMediaModel);

        void closeAudio(IMediaModel iMediaModel);

        void pullHighVideoStream(IMediaModel iMediaModel);

        void pullLowVideoStream(IMediaModel iMediaModel);
    }
}
