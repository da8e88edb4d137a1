// Stand-in for the live-class SDK's speak queue view model (not served): raised hands, speak answers and invites,
// drawing auth, published media.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class SpeakQueueVM {
    public final PublishSubject<IMediaModel> speakApply = PublishSubject.create();
    public final PublishSubject<IMediaModel> speakApplyDeny = PublishSubject.create();
    public final PublishSubject<IMediaControlModel> speakResponse = PublishSubject.create();
    public final PublishSubject<IMediaControlModel> mediaControl = PublishSubject.create();
    public final PublishSubject<Boolean> drawingAuth = PublishSubject.create();
    public final PublishSubject<Boolean> studentDrawingAuth = PublishSubject.create();
    public final PublishSubject<IMediaModel> mediaPublish = PublishSubject.create();
    public final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();
    private final LiveRoom liveRoom;

    public SpeakQueueVM(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public Observable<IMediaModel> getObservableOfSpeakApply() {
        return speakApply;
    }

    public Observable<IMediaModel> getObservableOfSpeakApplyDeny() {
        return speakApplyDeny;
    }

    public Observable<IMediaControlModel> getObservableOfSpeakResponse() {
        return speakResponse;
    }

    public Observable<IMediaControlModel> getObservableOfMediaControl() {
        return mediaControl;
    }

    public PublishSubject<Boolean> getPublishSubjectOfDrawingAuth() {
        return drawingAuth;
    }

    public PublishSubject<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        return studentDrawingAuth;
    }

    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublish;
    }

    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    public void requestActiveUsers() {
        liveRoom.getRoomServer().requestActiveUsers(liveRoom);
    }

    public void requestSpeakApply() {
        liveRoom.getRoomServer().speakApply(liveRoom);
    }

    public void cancelSpeakApply() {
        liveRoom.getRoomServer().cancelSpeakApply(liveRoom);
    }

    public void agreeSpeakApply(String userId) {
        liveRoom.getRoomServer().answerSpeakApply(liveRoom, userId, true);
    }

    public void disagreeSpeakApply(String userId) {
        liveRoom.getRoomServer().answerSpeakApply(liveRoom, userId, false);
    }

    public void closeOtherSpeak(String userId) {
        liveRoom.getRoomServer().closeSpeak(liveRoom, userId);
    }

    public void sendSpeakInviteReq(String userId, boolean invite) {
        liveRoom.getRoomServer().speakInvite(userId, invite);
    }

    public void sendSpeakInvite(int confirm) {
        liveRoom.getRoomServer().speakInviteAnswer(liveRoom, confirm);
    }

    public void requestStudentDrawingAuthChange(boolean auth, String userNumber) {
        liveRoom.getRoomServer().drawingAuth(liveRoom, auth, userNumber);
    }
}
