// Stand-in for the live-class service (not served): one in-process room shared by every LiveRoom entered with the
// same room id. What a client does reaches the others through their streams; nothing goes over the network.
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.models.LPAnnouncementModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLoginConflictModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPResRoomUserInModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LiveRoomServer {
    private static final Map<Long, LiveRoomServer> ROOMS = new HashMap<>();
    private static int nextUserId = 1000;

    public final long roomId;
    public final String roomToken = UUID.randomUUID().toString();
    boolean classStarted;
    boolean forbidAll;
    private final List<LiveRoom> clients = new ArrayList<>();
    private final List<LPUserModel> blocked = new ArrayList<>();
    private final List<IMessageModel> messages = new ArrayList<>();
    public final List<IMessageModel> stickyMessages = new ArrayList<>();
    private final Set<String> speakers = new HashSet<>();
    private final Map<String, IMediaModel> media = new LinkedHashMap<>();
    public final List<LPDocumentModel> documents = new ArrayList<>();
    public final Map<String, String> quizAnswers = new HashMap<>();
    private String quizId;
    private int nextMessageId = 1;
    private long nextFileId = 1;

    private LiveRoomServer(long roomId) {
        this.roomId = roomId;
        // Every room starts with a whiteboard page.
        documents.add(LPDocumentModel.getImgModelWithUserInfo("0", "", "白板", 0, 0, null, null, null, null));
    }

    public static LiveRoomServer of(long roomId) {
        LiveRoomServer server = ROOMS.get(roomId);
        if (server == null) {
            server = new LiveRoomServer(roomId);
            ROOMS.put(roomId, server);
        }
        return server;
    }

    /**
     * Used by tests in the remote side's place: forgets every room, as a restarted service would.
     */
    public static void reset() {
        ROOMS.clear();
    }

    /**
     * Enters a client; a blocked number is refused, and an older client of the same number is told of the conflict
     * and leaves. Returns null on success.
     */
    public LPError join(LiveRoom client, LPUserModel user) {
        for (LPUserModel blockedUser : blocked) {
            if (blockedUser.number.equals(user.number)) {
                return new LPError(LPError.CODE_ERROR_BLOCKED, "你已被移出该房间");
            }
        }
        user.userId = String.valueOf(nextUserId++);
        for (LiveRoom older : new ArrayList<>(clients)) {
            if (older.currentUser.number.equals(user.number)) {
                clients.remove(older);
                older.loginConflict.onNext(new LPLoginConflictModel(LPConstants.LPEndType.Android));
            }
        }
        client.server = this;
        client.currentUser = user;
        for (LiveRoom other : clients) {
            other.userIn.onNext(new LPResRoomUserInModel(user));
        }
        clients.add(client);
        notifyOnlineUsers();
        return null;
    }

    public void leave(LiveRoom client) {
        if (!clients.remove(client)) {
            return;
        }
        stopPublish(client);
        for (LiveRoom other : clients) {
            other.getOnlineUserVM().userOut.onNext(client.currentUser);
        }
        notifyOnlineUsers();
    }

    public List<IUserModel> getUsers() {
        List<IUserModel> users = new ArrayList<>();
        for (LiveRoom client : clients) {
            users.add(client.currentUser);
        }
        return users;
    }

    public List<IUserModel> getBlockedUsers() {
        return new ArrayList<>(blocked);
    }

    public IUserModel getUserById(String userId) {
        for (IUserModel user : getUsers()) {
            if (user.getUserId().equals(userId)) return user;
        }
        return null;
    }

    private void notifyOnlineUsers() {
        for (LiveRoom client : clients) {
            client.getOnlineUserVM().onlineUser.onNext(getUsers());
            client.getOnlineUserVM().onlineUserCount.onNext(clients.size());
        }
    }

    void setClassStarted(boolean started) {
        classStarted = started;
        // Each subscriber's onNext runs right here, before this method returns, so every client
        // hears the change at once; the live-class SDK gets such events from its remote service
        // later.
        for (LiveRoom client : clients) {
            (started ? client.classStart : client.classEnd).onNext(started ? 1 : 0);
        }
    }

    void changeAnnouncement(String content, String link) {
        for (LiveRoom client : clients) {
            client.announcement.onNext(new LPAnnouncementModel(content, link));
        }
    }

    void forbidAllChat(boolean forbid) {
        forbidAll = forbid;
        for (LiveRoom client : clients) {
            client.forbidAllChat.onNext(new LPRoomForbidChatResult(LPConstants.LPForbidChatType.TYPE_ALL, forbid));
        }
    }

    void kickOut(String userId) {
        for (LiveRoom target : new ArrayList<>(clients)) {
            if (target.currentUser.userId.equals(userId)) {
                blocked.add(target.currentUser);
                for (LiveRoom client : clients) {
                    client.blockedUser.onNext(new LPResRoomBlockedUserModel(target.currentUser));
                }
                leave(target);
                notifyBlockedUsers();
            }
        }
    }

    public void freeBlockedUser(String number) {
        blocked.removeIf(user -> user.number.equals(number));
        notifyBlockedUsers();
    }

    private void notifyBlockedUsers() {
        for (LiveRoom client : clients) {
            client.getOnlineUserVM().blockedUserList.onNext(getBlockedUsers());
        }
    }

    // 聊天

    private boolean canSee(LiveRoom client, IMessageModel message) {
        String userId = client.currentUser.userId;
        return message.getToUser() == null || message.getFrom().getUserId().equals(userId)
                || message.getToUser().getUserId().equals(userId);
    }

    public List<IMessageModel> getMessages(LiveRoom client) {
        List<IMessageModel> visible = new ArrayList<>();
        for (IMessageModel message : messages) {
            if (canSee(client, message)) visible.add(message);
        }
        return visible;
    }

    public void sendMessage(LiveRoom sender, IUserModel toUser, String content) {
        IMessageModel message = new LPMessageModel(String.valueOf(nextMessageId++), sender.currentUser, toUser, content);
        messages.add(message);
        for (LiveRoom client : clients) {
            if (canSee(client, message)) client.getChatVM().receiveMessage.onNext(message);
        }
    }

    public void revokeMessage(IMessageModel message) {
        messages.remove(message);
        stickyMessages.remove(message);
        for (LiveRoom client : clients) {
            client.getChatVM().msgRevoke.onNext(new LPMessageRevoke(message.getId()));
        }
    }

    /**
     * No translation engine here: the answer carries the message's own text.
     */
    public void translateMessage(LiveRoom client, IMessageModel message) {
        client.getChatVM().translate.onNext(new LPMessageTranslateModel(message.getId(), message.getContent()));
    }

    // 发言

    private LPMediaModel speaker(IUserModel user) {
        return new LPMediaModel(user, false, false);
    }

    public void speakApply(LiveRoom student) {
        for (LiveRoom client : clients) {
            client.getSpeakQueueVM().speakApply.onNext(speaker(student.currentUser));
        }
    }

    /**
     * A student who is speaking steps down; one who only raised a hand takes it back.
     */
    public void cancelSpeakApply(LiveRoom student) {
        IUserModel user = student.currentUser;
        boolean wasSpeaking = speakers.remove(user.getUserId());
        for (LiveRoom client : clients) {
            if (wasSpeaking) {
                client.getSpeakQueueVM().speakResponse.onNext(new LPMediaModel(user, false, user.getUserId()));
            } else {
                client.getSpeakQueueVM().speakApplyDeny.onNext(speaker(user));
            }
        }
    }

    public void answerSpeakApply(LiveRoom teacher, String userId, boolean agree) {
        IUserModel user = getUserById(userId);
        if (user == null) return;
        if (agree) speakers.add(userId);
        for (LiveRoom client : clients) {
            client.getSpeakQueueVM().speakResponse.onNext(new LPMediaModel(user, agree, teacher.currentUser.userId));
        }
    }

    public void closeSpeak(LiveRoom teacher, String userId) {
        IUserModel user = getUserById(userId);
        if (user == null) return;
        speakers.remove(userId);
        for (LiveRoom client : clients) {
            client.getSpeakQueueVM().mediaControl.onNext(new LPMediaModel(user, false, teacher.currentUser.userId));
        }
    }

    public void speakInvite(String userId, boolean invite) {
        for (LiveRoom client : clients) {
            client.speakInvite.onNext(new LPSpeakInviteModel(userId, invite ? 1 : 0));
        }
    }

    public void speakInviteAnswer(LiveRoom student, int confirm) {
        if (confirm == 1) speakers.add(student.currentUser.userId);
        for (LiveRoom client : clients) {
            client.speakInviteRes.onNext(new LPSpeakInviteConfirmModel(student.currentUser.userId, confirm));
        }
    }

    /**
     * The teacher's client hears the result of its request; the student's client hears its new drawing auth.
     */
    public void drawingAuth(LiveRoom teacher, boolean auth, String number) {
        teacher.getSpeakQueueVM().drawingAuth.onNext(auth);
        for (LiveRoom client : clients) {
            if (client.currentUser.number.equals(number)) {
                client.getSpeakQueueVM().studentDrawingAuth.onNext(auth);
            }
        }
    }

    // 音视频

    public void publish(LiveRoom publisher, boolean videoOn, boolean audioOn) {
        IMediaModel model = new LPMediaModel(publisher.currentUser, videoOn, audioOn);
        media.put(publisher.currentUser.userId, model);
        for (LiveRoom client : clients) {
            if (client != publisher) client.getSpeakQueueVM().mediaPublish.onNext(model);
        }
    }

    public void stopPublish(LiveRoom publisher) {
        if (media.remove(publisher.currentUser.userId) != null) {
            for (LiveRoom client : clients) {
                if (client != publisher) client.getSpeakQueueVM().mediaPublish.onNext(speaker(publisher.currentUser));
            }
        }
    }

    public void requestActiveUsers(LiveRoom client) {
        List<IMediaModel> active = new ArrayList<>();
        for (IMediaModel model : media.values()) {
            if (!model.getUser().getUserId().equals(client.currentUser.userId)) active.add(model);
        }
        new Handler(Looper.getMainLooper()).post(() -> client.getSpeakQueueVM().activeUsers.onNext(active));
    }

    // 文档

    public long nextFileId() {
        return nextFileId++;
    }

    // 答题

    private LPJsonModel quizSignal(String messageType) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", messageType);
        data.addProperty("class_id", String.valueOf(roomId));
        data.addProperty("quiz_id", quizId == null ? "" : quizId);
        return new LPJsonModel(data);
    }

    public void startQuiz(String quizId) {
        this.quizId = quizId;
        for (LiveRoom client : clients) {
            client.getQuizVM().quizStart.onNext(quizSignal("quiz_start"));
        }
    }

    public void endQuiz() {
        for (LiveRoom client : clients) {
            client.getQuizVM().quizEnd.onNext(quizSignal("quiz_end"));
        }
        quizId = null;
    }

    public void sendQuizSolution(JsonObject solution) {
        for (LiveRoom client : clients) {
            LPJsonModel signal = quizSignal("quiz_solution");
            signal.data.add("solution", solution);
            client.getQuizVM().quizSolution.onNext(signal);
        }
    }

    /**
     * Tells one client the state of the quiz: its id, an empty solution, and end_flag 1 when none is running.
     */
    public void requestQuiz(LiveRoom client) {
        LPJsonModel signal = quizSignal("quiz_res");
        signal.data.add("solution", new JsonObject());
        signal.data.addProperty("end_flag", quizId == null ? 1 : 0);
        client.getQuizVM().quizRes.onNext(signal);
    }

    public void submitQuiz(LiveRoom client, String answer) {
        quizAnswers.put(client.currentUser.number, answer);
    }
}
