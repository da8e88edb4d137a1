// Stand-in for the live-class SDK's room (not served): one client's handle on an in-process room (LiveRoomServer).
// The public subjects are fed by the room; the screens read them through the getters.
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiayun.livecore.models.LPAnnouncementModel;
import com.baijiayun.livecore.models.LPLoginConflictModel;
import com.baijiayun.livecore.models.LPResRoomUserInModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LiveRoom {
    public final PublishSubject<Integer> classStart = PublishSubject.create();
    public final PublishSubject<Integer> classEnd = PublishSubject.create();
    public final PublishSubject<LPResRoomUserInModel> userIn = PublishSubject.create();
    public final PublishSubject<LPAnnouncementModel> announcement = PublishSubject.create();
    public final PublishSubject<LPLoginConflictModel> loginConflict = PublishSubject.create();
    public final PublishSubject<LPResRoomBlockedUserModel> blockedUser = PublishSubject.create();
    public final PublishSubject<LPSpeakInviteModel> speakInvite = PublishSubject.create();
    public final PublishSubject<LPSpeakInviteConfirmModel> speakInviteRes = PublishSubject.create();
    public final PublishSubject<LPRoomForbidChatResult> forbidAllChat = PublishSubject.create();
    public final PublishSubject<LPRoomForbidChatResult> forbidChat = PublishSubject.create();

    LiveRoomServer server;
    LPUserModel currentUser;
    private final OnlineUserVM onlineUserVM = new OnlineUserVM(this);
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM(this);
    private final ChatVM chatVM = new ChatVM(this);
    private final DocListVM docListVM = new DocListVM(this);
    private final QuizVM quizVM = new QuizVM(this);
    private final LPRecorder recorder = new LPRecorder(this);
    private final LPPlayer player;

    public LiveRoom(Context context) {
        player = new LPPlayer(context);
    }

    /**
     * The in-process room this client entered; null before the launch succeeds.
     */
    public LiveRoomServer getRoomServer() {
        return server;
    }

    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    public boolean isTeacherOrAssistant() {
        return currentUser.getType() == LPConstants.LPUserType.Teacher
                || currentUser.getType() == LPConstants.LPUserType.Assistant;
    }

    public boolean isClassStarted() {
        return server.classStarted;
    }

    public void requestClassStart() {
        server.setClassStarted(true);
    }

    /**
     * Used by tests and the example in the remote side's place: no screen of this program ends the class.
     */
    public void requestClassEnd() {
        server.setClassStarted(false);
    }

    /**
     * Used by tests and the example in the remote side's place.
     */
    public void requestAnnouncementChange(String content, String link) {
        server.changeAnnouncement(content, link);
    }

    /**
     * Used by tests and the example in the remote side's place.
     */
    public void requestForbidAllChat(boolean forbid) {
        server.forbidAllChat(forbid);
    }

    public boolean getForbidAllChatStatus() {
        return server.forbidAll;
    }

    public void requestKickOutUser(String userId) {
        server.kickOut(userId);
    }

    public void quitRoom() {
        if (server != null) {
            server.leave(this);
        }
    }

    public Observable<Integer> getObservableOfClassStart() {
        return classStart;
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    public Observable<LPResRoomUserInModel> getObservableOfUserIn() {
        return userIn;
    }

    public Observable<LPAnnouncementModel> getObservableOfAnnouncementChange() {
        return announcement;
    }

    public Observable<LPLoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return blockedUser;
    }

    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return speakInvite;
    }

    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return speakInviteRes;
    }

    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return forbidAllChat;
    }

    public Observable<LPRoomForbidChatResult> getObservableOfForbidChat() {
        return forbidChat;
    }

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public DocListVM getDocListVM() {
        return docListVM;
    }

    public QuizVM getQuizVM() {
        return quizVM;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }
}
