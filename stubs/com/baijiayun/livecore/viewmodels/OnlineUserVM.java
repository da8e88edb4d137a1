// Stand-in for the live-class SDK's online user view model (not served): the room's users and blocked users.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class OnlineUserVM {
    public final PublishSubject<IUserModel> userOut = PublishSubject.create();
    public final PublishSubject<Integer> onlineUserCount = PublishSubject.create();
    public final PublishSubject<List<IUserModel>> onlineUser = PublishSubject.create();
    public final PublishSubject<List<IUserModel>> blockedUserList = PublishSubject.create();
    private final LiveRoom liveRoom;

    public OnlineUserVM(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public Observable<IUserModel> getObservableOfUserOut() {
        return userOut;
    }

    public Observable<Integer> getObservableOfOnLineUserCount() {
        return onlineUserCount;
    }

    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUser;
    }

    public Observable<List<IUserModel>> getObservableOfBlockedUserList() {
        return blockedUserList;
    }

    public List<IUserModel> getOnlineUserList() {
        return liveRoom.getRoomServer().getUsers();
    }

    /**
     * The whole list fits one page here, so loading more sends the current list again.
     */
    public void loadMoreUser() {
        List<IUserModel> users = getOnlineUserList();
        onlineUser.onNext(users);
        onlineUserCount.onNext(users.size());
    }

    public List<IUserModel> getBlockedUserList() {
        return liveRoom.getRoomServer().getBlockedUsers();
    }

    public IUserModel getUserById(String userId) {
        return liveRoom.getRoomServer().getUserById(userId);
    }

    public void freeBlockedUser(String number) {
        liveRoom.getRoomServer().freeBlockedUser(number);
    }
}
