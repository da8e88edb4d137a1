// Stand-in for the live-class SDK's quiz view model (not served): quiz signals of the room and the student's answers.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJsonModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class QuizVM {
    public final PublishSubject<LPJsonModel> quizStart = PublishSubject.create();
    public final PublishSubject<LPJsonModel> quizEnd = PublishSubject.create();
    public final PublishSubject<LPJsonModel> quizRes = PublishSubject.create();
    public final PublishSubject<LPJsonModel> quizSolution = PublishSubject.create();
    private final LiveRoom liveRoom;

    public QuizVM(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public Observable<LPJsonModel> getObservableOfQuizStart() {
        return quizStart;
    }

    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        return quizEnd;
    }

    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return quizRes;
    }

    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        return quizSolution;
    }

    public String getRoomToken() {
        return liveRoom.getRoomServer().roomToken;
    }

    public void sendQuizReq() {
        liveRoom.getRoomServer().requestQuiz(liveRoom);
    }

    public void sendSubmit(String json) {
        liveRoom.getRoomServer().submitQuiz(liveRoom, json);
    }
}
