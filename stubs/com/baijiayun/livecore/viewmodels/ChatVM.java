// Stand-in for the live-class SDK's chat view model (not served): public and private messages, revoke, sticky
// messages and translation through the room.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ChatVM {
    public final PublishSubject<IMessageModel> receiveMessage = PublishSubject.create();
    public final PublishSubject<LPMessageRevoke> msgRevoke = PublishSubject.create();
    public final PublishSubject<LPMessageTranslateModel> translate = PublishSubject.create();
    private final LiveRoom liveRoom;

    public ChatVM(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public void sendMessage(String content) {
        liveRoom.getRoomServer().sendMessage(liveRoom, null, content);
    }

    public void sendMessageToUser(IUserModel toUser, String content) {
        liveRoom.getRoomServer().sendMessage(liveRoom, toUser, content);
    }

    public void requestMsgRevoke(IMessageModel message) {
        liveRoom.getRoomServer().revokeMessage(message);
    }

    public void requestStickyMessage(IMessageModel message) {
        liveRoom.getRoomServer().stickyMessages.add(message);
    }

    public void requestTranslateMessage(IMessageModel message) {
        liveRoom.getRoomServer().translateMessage(liveRoom, message);
    }

    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return receiveMessage;
    }

    /**
     * A new subscriber gets the messages this client can see first.
     */
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return Observable.defer(() -> Observable.just(liveRoom.getRoomServer().getMessages(liveRoom)));
    }

    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        return msgRevoke;
    }

    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        return translate;
    }
}
