/*
 * Pops up a list dialog of four actions on one chat message. The chosen action is passed, with
 * that message, to the hosting activity through MessageOperationListener. The host is cast to that
 * listener when the dialog attaches, so an activity that does not implement it fails there with a
 * ClassCastException.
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

import com.baijiayun.livecore.models.imodels.IMessageModel;

public class OperateMessageFragment extends DialogFragment {
    IMessageModel messageModel;

    MessageOperationListener messageOperationListener;

    /**
     * Item order must match the switch in onCreateDialog: index 0 revokes, 1 sticks, 2 translates
     * and 3 starts a private chat.
     */
    String[] operations = new String[]{
            "撤回",
            "置顶",
            "翻译",
            "私聊"
    };

    /**
     * This constructor is used when the system re-creates the dialog; messageModel is then null
     * and is passed on to the listener as null.
     */
    public OperateMessageFragment() {
    }

    public OperateMessageFragment(IMessageModel messageModel) {
        this.messageModel = messageModel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        messageOperationListener = (MessageOperationListener) context;
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The list dialog closes after a tap and only a listener call follows. An index
                // outside 0 to 3 does nothing.
                switch (i) {
                    case 0:
                        messageOperationListener.revokeMessage(messageModel);
                        break;
                    case 1:
                        messageOperationListener.stickMessage(messageModel);
                        break;
                    case 2:
                        messageOperationListener.translateMessage(messageModel);
                        break;
                    case 3:
                        messageOperationListener.sendMessageToUser(messageModel);
                        break;
                }
            }
        });
        return builder.create();
    }

    public interface MessageOperationListener {
        void revokeMessage(IMessageModel messageModel);

        void stickMessage(IMessageModel messageModel);

        void translateMessage(IMessageModel messageModel);

        void sendMessageToUser(IMessageModel messageModel);
    }
}
