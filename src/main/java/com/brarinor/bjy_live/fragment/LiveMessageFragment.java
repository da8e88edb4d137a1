/*
 * Shows a live room's chat: a message list, an input box and a send button that posts either to
 * the whole room or privately to one chosen user. onCreateView builds the views and a fresh
 * CompositeDisposable. subscribe then takes the room's chat view model and wires its streams to
 * the list, so it must be called after the view exists. The first full message list builds the
 * adapter, later single messages are appended, revoked ones are removed, and a room-wide mute
 * disables sending.
 */
package com.brarinor.bjy_live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.ToastCompat;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.adapter.MessageAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageFragment extends Fragment {
    RecyclerView rvMessage;
    EditText etEdit;
    TextView toUserNameTv;
    private ChatVM chatVM;
    private LiveRoom liveRoom;
    private CompositeDisposable compositeDisposable;
    private MessageAdapter messageAdapter;
    /**
     * This is the fragment's own copy of the chat history shown by messageAdapter. Both stay null
     * until the first data-change event arrives, so every handler that touches them checks the
     * adapter first.
     */
    private List<IMessageModel> messageList;
    /**
     * When true, the next non-empty send goes to toUser. setToUser sets it and a private send
     * clears it, so a private target lasts for exactly one message.
     */
    private boolean isPrivateChat = false;
    private IUserModel toUser;
    private View contentView;

    public LiveMessageFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        initView();
        // Subscriptions from an earlier view are disposed before the container is replaced, so
        // subscribe has to be called again for a rebuilt view.
        if (compositeDisposable != null)
            compositeDisposable.clear();
        compositeDisposable = new CompositeDisposable();
        return contentView;
    }

    private void initView() {
        etEdit = contentView.findViewById(R.id.main_menu_chat_edit);
        toUserNameTv = contentView.findViewById(R.id.to_user_name_text);
        rvMessage = contentView.findViewById(R.id.message_recyclerview);

        Button btnSend = contentView.findViewById(R.id.main_menu_chat_send);
        btnSend.setOnClickListener(v -> {
            String editableText = etEdit.getEditableText().toString();
            // Blank input is ignored, so pressing send with an empty box neither sends anything
            // nor changes the private-chat state.
            if (TextUtils.isEmpty(editableText)) {
                return;
            }
            if (!isPrivateChat) {
                chatVM.sendMessage(editableText);
                etEdit.setText("");
            } else {
                // A private send also hides the recipient label and returns to room chat. For
                // example, after setToUser(A) one message goes to A and the next goes to everyone.
                chatVM.sendMessageToUser(toUser, editableText);
                etEdit.setText("");
                toUserNameTv.setVisibility(View.GONE);
                isPrivateChat = false;
            }
        });
    }

    /**
     * 订阅
     *
     * @param liveRoom
     */
    public void subscribe(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        // Every subscription below is added to compositeDisposable, which exists only after
        // onCreateView has run.
        this.chatVM = this.liveRoom.getChatVM();
        // Each new message is appended on the main thread. messageList and messageAdapter exist
        // only after the first data-change event, which already holds any message that arrives
        // before it, so such a message is skipped here.
        compositeDisposable.add(chatVM
                .getObservableOfReceiveMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateChat)
        );

        //全员禁言状态
        updateMuteView(liveRoom.getForbidAllChatStatus());
        // The current mute state is applied once above. After that, each change of type TYPE_ALL
        // updates it, and other forbid-chat types are ignored here.
        compositeDisposable.add(liveRoom
                .getObservableOfForbidAllChatStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forbidChatResult -> {
                    if (forbidChatResult.type == LPConstants.LPForbidChatType.TYPE_ALL) {
                        //全员禁言状态通知
                        updateMuteView(forbidChatResult.isForbid);
                    }
                }));

        //禁言或取消禁言状态通知
        compositeDisposable.add(liveRoom
                .getObservableOfForbidChat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResult -> {

                }));

        // only the first full message list is needed to set up the list view
        disposeOfNotifyDataChange = chatVM.getObservableOfNotifyDataChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMessageModels -> {
                    initRecyclerView(iMessageModels);
                    // The subscription disposes itself after the first list, so later data-change
                    // events never rebuild the adapter. It is kept outside compositeDisposable and
                    // released separately in onDestroy.
                    disposeOfNotifyDataChange.dispose();
                });

        compositeDisposable.add(chatVM
                .getObservableOfMsgRevoke()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMessageRevoke -> {
                    // The revoked message leaves the list before it is redrawn.
                    if (messageAdapter == null) return;
                    messageList.removeIf(message -> message.getId().equals(lpMessageRevoke.messageId));
                    messageAdapter.notifyDataSetChanged();
                }));

        compositeDisposable.add(chatVM
                .getObservableOfReceiveTranslateMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(translateModel -> {
                    // Translation results are shown only as a short toast and are not added to the
                    // message list.
                    showToast(translateModel.result);
                }));
    }

    private Disposable disposeOfNotifyDataChange;

    //初始化Recycler
    private void initRecyclerView(List<IMessageModel> iMessageModels) {
        // The incoming list is copied, so appends and removals here change only this fragment's
        // list.
        messageList = new ArrayList<>(iMessageModels);

        //配置垂直布局和适配器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(contentView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessage.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(contentView.getContext(), messageList, liveRoom.getCurrentUser());
        rvMessage.setAdapter(messageAdapter);
        // After the first load the list scrolls to its end, so the newest message is visible.
        rvMessage.smoothScrollToPosition(messageList.size());
    }

    /**
     * recyclerview新增数据，更新recyclerview
     *
     * @param data IMessageModel
     */
    private void onUpdateChat(IMessageModel data) {
        if (messageAdapter == null) return;
        messageList.add(data);
        // The whole list is redrawn after each append, then scrolled so the new last message is in
        // view.
        messageAdapter.notifyDataSetChanged();
        rvMessage.smoothScrollToPosition(messageList.size());
    }

    /**
     * The next send goes to this user alone; the recipient's name shows until then.
     */
    public void setToUser(IUserModel user) {
        // This needs the view from onCreateView, because it writes the recipient label directly.
        toUser = user;
        isPrivateChat = true;
        toUserNameTv.setText("私聊：" + user.getName());
        toUserNameTv.setVisibility(View.VISIBLE);
    }

    private void updateMuteView(boolean forbidAll) {
        // Only the send button is toggled; the edit box stays usable while everyone is muted.
        setEnable(R.id.main_menu_chat_send, !forbidAll);//发送消息
    }

    void setEnable(int id, boolean enable) {
        // An id missing from the layout is skipped rather than failing.
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    void showToast(String text) {
        ToastCompat.showToast(contentView.getContext(), text, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
        if (disposeOfNotifyDataChange != null)
            disposeOfNotifyDataChange.dispose();
    }

}
