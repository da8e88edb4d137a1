/*
 * Shows two refreshable lists of room users, one for online users and one for blocked users, each
 * driven by its own UserAdapter. subscribe attaches live-room streams that deliver on the main
 * thread. The online-user stream rebuilds the row caches and a map from user number to row index.
 * Invite, hand-raise, speak and drawing-permission events use that map to find one row, rewrite
 * its status and hand the whole list back to the adapter. Blocked users are rebuilt whole each
 * time, with every row marked blocked.
 */
package com.brarinor.bjy_live.activity;

import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.adapter.UserAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineUserActivity extends BaseActivity {
    private static final String TAG = "OnlineUserActivity";

    /**
     * Online rows in display order; indexes in userNumber2Position point into this list, so the
     * two are always replaced together by initCachesWithStatus.
     */
    private List<UserAdapter.UserCache> caches;
    private TextView classUserNumberTv;
    private UserAdapter userAdapter;
    private RecyclerView userListRv;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Holds the size of the online list read on load or refresh; the count label is otherwise set
     * by the count stream.
     */
    private int onlineCount;
    /**
     * User number to index in caches. It is rebuilt on each online-list emission, and an event
     * whose user has no entry is logged and dropped.
     */
    private Map<String, Integer> userNumber2Position;
    /**
     * Number of the user named by the latest speak invite, kept until the invite reply arrives and
     * then reset to null.
     */
    private String toInviteUser;

    private List<UserAdapter.UserCache> blockedCaches;
    private UserAdapter userAdapterBlocked;
    private SmartRefreshLayout smartRefreshLayoutBlocked;
    private TextView classUserNumberBlocked;
    private RecyclerView userBlockedRv;



    @Override
    protected int getContentViewId() {
        return R.layout.activity_online_user;
    }

    @Override
    protected void initView() {
        userNumber2Position = new HashMap<>(16);
        //当前房间人数
        classUserNumberTv = findViewById(R.id.class_user_number);
        userListRv = findViewById(R.id.activity_userList);
        smartRefreshLayout = findViewById(R.id.activity_userList_layout);
        userAdapter = new UserAdapter(this, liveRoom, false);
        userListRv.setLayoutManager(new LinearLayoutManager(this));
        userListRv.setAdapter(userAdapter);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh shows the size of the online list already held, then asks for
                // more users. New rows arrive through the online-user stream, not here.
                // finishRefresh(2000) ends the spinner after a 2000 ms delay.
                onlineCount = liveRoom.getOnlineUserVM().getOnlineUserList().size();
                classUserNumberTv.setText("当前在线人数为：" + onlineCount);
                liveRoom.getOnlineUserVM().loadMoreUser();
                smartRefreshLayout.finishRefresh(2000);
            }
        });

        classUserNumberBlocked = findViewById(R.id.class_user_number_blocked);
        userBlockedRv = findViewById(R.id.activity_userList_blocked);
        smartRefreshLayoutBlocked = findViewById(R.id.activity_userList_blocked_layout);
        userAdapterBlocked = new UserAdapter(this, liveRoom, true);
        userBlockedRv.setLayoutManager(new LinearLayoutManager(this));
        userBlockedRv.setAdapter(userAdapterBlocked);
        smartRefreshLayoutBlocked.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Unlike the online list, the blocked list is read directly and rebuilt in full,
                // with the count taken from the same list.
                List<IUserModel> list = liveRoom.getOnlineUserVM().getBlockedUserList();
                blockedCaches = initBlockedList(list);
                userAdapterBlocked.setUserlist(blockedCaches);
                classUserNumberBlocked.setText("当前被拉黑人数：" + list.size());
                smartRefreshLayoutBlocked.finishRefresh(2000);
            }
        });
    }


    @Override
    protected void subscribe() {

        // The count stream keeps the online-count label current between refreshes.
        compositeDisposable.add(
                liveRoom.getOnlineUserVM().getObservableOfOnLineUserCount()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            classUserNumberTv.setText("当前在线人数为：" + integer);
                        }));

        // Each emission replaces caches. Users already shown keep their speak and draw status, and
        // the position map is rebuilt to match the new order.
        compositeDisposable.add(liveRoom.getOnlineUserVM().getObservableOfOnlineUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iUserModels -> {
                    caches = initCachesWithStatus(iUserModels);
                    userAdapter.setUserlist(caches);
                }));

        // A fresh blocked list replaces the blocked rows and their count.
        compositeDisposable.add(liveRoom.getOnlineUserVM().getObservableOfBlockedUserList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomBlockedUserModels -> {
                    showToast("得到拉黑列表");
                    blockedCaches = initBlockedList(lpResRoomBlockedUserModels);
                    userAdapterBlocked.setUserlist(blockedCaches);
                    classUserNumberBlocked.setText("当前被拉黑人数：" + lpResRoomBlockedUserModels.size());
                }));

        // Only a toast with the blocked user's name; the lists change through the blocked-list
        // stream.
        compositeDisposable.add(liveRoom.getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPResRoomBlockedUserModel>() {
                    @Override
                    public void accept(LPResRoomBlockedUserModel lpResRoomBlockedUserModel) throws Exception {
                        showToast("拉黑了" + lpResRoomBlockedUserModel.blockedUser.name);
                    }
                }));

        compositeDisposable.add(liveRoom.getObservableOfSpeakInvite()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPSpeakInviteModel>() {
                    @Override
                    public void accept(LPSpeakInviteModel lpSpeakInviteModel) throws Exception {
                        // The invite names a user id, but the map is keyed by user number, so the
                        // id is turned into a number first. The number is also stored for the
                        // reply handler.
                        toInviteUser = liveRoom.getOnlineUserVM().getUserById(lpSpeakInviteModel.to).getNumber();
                        Integer position = userNumber2Position.get(toInviteUser);
                        if (position == null) {
                            Log.e(TAG, "map do not sync", new NullPointerException());
                            return;
                        }
                        UserAdapter.UserCache cache = caches.get(position);
                        // The invite flag picks between invite and cancel. The status also differs
                        // when the target matches the current user's id.
                        cache.status.speakStatus =
                                lpSpeakInviteModel.invite == 1 ? (liveRoom.getCurrentUser().getUserId()
                                        .equals(lpSpeakInviteModel.to) ? UserAdapter.Status.SPEAK_STATUS.Invited_Me : UserAdapter.Status.SPEAK_STATUS.Invited)
                                        : (liveRoom.getCurrentUser().getUserId()
                                        .equals(lpSpeakInviteModel.to) ? UserAdapter.Status.SPEAK_STATUS.Invited_Cancel_Me : UserAdapter.Status.SPEAK_STATUS.Invited_Cancel);
                        // The cache is changed in place. Passing the whole list back to the
                        // adapter is how the changed row reaches the screen.
                        caches.set(position, cache);
                        userAdapter.setUserlist(caches);
                    }
                }));

        compositeDisposable.add(liveRoom.getObservableOfSpeakInviteRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPSpeakInviteConfirmModel>() {
                    @Override
                    public void accept(LPSpeakInviteConfirmModel lpSpeakInviteConfirmModel) throws Exception {
                        // A reply with no pending invite target changes no row. In every case the
                        // target is then cleared, so a later reply cannot act on an old invite.
                        if (toInviteUser != null) {
                            Integer position = userNumber2Position.get(toInviteUser);
                            if (position == null) {
                                Log.e(TAG, "map do not sync", new NullPointerException());
                                return;
                            }
                            UserAdapter.UserCache cache = caches.get(position);
                            // confirm equal to 1 means the invite was accepted; any other value
                            // marks it refused.
                            cache.status.speakStatus =
                                    lpSpeakInviteConfirmModel.confirm == 1
                                            ? UserAdapter.Status.SPEAK_STATUS.Invited_Allow
                                            : UserAdapter.Status.SPEAK_STATUS.Invited_Refuse;
                            caches.set(position, cache);
                            userAdapter.setUserlist(caches);
                        }
                        toInviteUser = null;
                    }
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfSpeakApply()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A speak application marks the applicant's row as hands up.
                    Integer position = userNumber2Position.get(model.getUser().getNumber());
                    if (position == null) {
                        Log.e(TAG, "map do not sync", new NullPointerException());
                        return;
                    }
                    UserAdapter.UserCache cache = caches.get(position);
                    cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.HandsUp;
                    caches.set(position, cache);
                    userAdapter.setUserlist(caches);
                }));
        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfSpeakApplyDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A denied application marks the applicant's row as hands-up cancelled.
                    Integer position = userNumber2Position.get(model.getUser().getNumber());
                    if (position == null) {
                        Log.e(TAG, "map do not sync", new NullPointerException());
                        return;
                    }
                    UserAdapter.UserCache cache = caches.get(position);
                    cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.HandsUp_Cancel;
                    caches.set(position, cache);
                    userAdapter.setUserlist(caches);
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfSpeakResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {

                    Integer position = userNumber2Position.get(model.getUser().getNumber());
                    if (position == null) {
                        Log.e(TAG, "map do not sync", new NullPointerException());
                        return;
                    }
                    UserAdapter.UserCache cache = caches.get(position);
                    // An agreed response marks the row as speaking. Otherwise the cancel status
                    // records which side ended the speaking.
                    if (model.isApplyAgreed()) {
                        cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking;
                    } else {
                        IUserModel iUserModel = liveRoom.getCurrentUser();

                        // For a teacher or assistant viewer, a sender equal to the current user
                        // means the teacher side cancelled; any other sender means the student
                        // did. For other viewers this is reversed. Example: a student viewer and a
                        // sender who is someone else gives Speaking_Tea_Cancel.
                        if (iUserModel.getType() == LPConstants.LPUserType.Teacher || iUserModel.getType() == LPConstants.LPUserType.Assistant) {
                            if (model.getSenderUserId().equals(iUserModel.getUserId())) {
                                cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking_Tea_Cancel;
                            } else {
                                cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking_Stu_Cancel;
                            }
                        } else {
                            if (model.getSenderUserId().equals(iUserModel.getUserId())) {
                                cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking_Stu_Cancel;
                            } else {
                                cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking_Tea_Cancel;

                            }
                        }
                    }
                    caches.set(position, cache);
                    userAdapter.setUserlist(caches);
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getObservableOfMediaControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {

                    Integer position = userNumber2Position.get(model.getUser().getNumber());
                    if (position == null) {
                        Log.e(TAG, "map do not sync", new NullPointerException());
                        return;
                    }
                    UserAdapter.UserCache cache = caches.get(position);
                    // Media control uses the same agreed check, but a refusal is always recorded
                    // as a teacher-side cancel.
                    if (model.isApplyAgreed()) {
                        cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking;
                    } else {
                        cache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Speaking_Tea_Cancel;
                    }
                    caches.set(position, cache);
                    userAdapter.setUserlist(caches);
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getPublishSubjectOfDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authorized -> {
                    //改变老师或者助教的授权状态
                    if (liveRoom.isTeacherOrAssistant()) {
                        // Only teacher or assistant viewers handle this event. The target number
                        // comes from userAdapter.pollFirstFromPending(), so each event takes one
                        // entry from it. If that number has no row, the event is logged and
                        // dropped.
                        Integer position = userNumber2Position.get(userAdapter.pollFirstFromPending());
                        if (position == null) {
                            Log.e(TAG, "map do not sync", new NullPointerException());
                            return;
                        }
                        UserAdapter.UserCache cache = caches.get(position);
                        // The draw status follows the authorized value.
                        if (authorized)
                            cache.status.drawStatus = UserAdapter.Status.DRAW_STATUS.Have_DrawingAuth_Tea;
                        else {
                            cache.status.drawStatus = UserAdapter.Status.DRAW_STATUS.No;
                        }
                        caches.set(position, cache);
                        userAdapter.setUserlist(caches);
                    }
                }));

        compositeDisposable.add(liveRoom.getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authorized -> {
                    // Student drawing permission always concerns the viewer, so the row is found
                    // by the current user's own number.
                    Integer position = userNumber2Position.get(liveRoom.getCurrentUser().getNumber());
                    if (position == null) {
                        Log.e(TAG, "map do not sync", new NullPointerException());
                        return;
                    }
                    UserAdapter.UserCache cache = caches.get(position);
                    if (authorized) {
                        cache.status.drawStatus = UserAdapter.Status.DRAW_STATUS.Have_DrawingAuth_Stu;
                    } else {
                        cache.status.drawStatus = UserAdapter.Status.DRAW_STATUS.No;
                    }
                    caches.set(position, cache);
                    userAdapter.setUserlist(caches);
                }));

        //加载在线用户
        liveRoom.getOnlineUserVM().loadMoreUser();
        // The size read here reflects the list already held at this moment; the rows are filled by
        // the online-user stream subscribed above.
        onlineCount = liveRoom.getOnlineUserVM().getOnlineUserList().size();

        //获取拉黑名单
        List<IUserModel> list = liveRoom.getOnlineUserVM().getBlockedUserList();
        // Fills the blocked list once at start, the same way a blocked-list refresh does.
        blockedCaches = initBlockedList(list);
        userAdapterBlocked.setUserlist(blockedCaches);
        classUserNumberBlocked.setText("当前被拉黑人数：" + list.size());
    }

    /**
     * Builds one cache per user, in the given order. A user whose number had a position takes the
     * status object from the old caches at that position; the object is shared, not copied. A new
     * user keeps the default status of a fresh UserCache. This lookup relies on caches still
     * matching the old map. Example: old [A, B] and new [B, C] gives B the status from old index
     * 1, gives C a default status, and produces the map {B:0, C:1}.
     */
    private List<UserAdapter.UserCache> initCachesWithStatus(List<IUserModel> userModels) {
        List<UserAdapter.UserCache> userCaches = new ArrayList<>();
        if (userNumber2Position == null) {
            userNumber2Position = new HashMap<>(16);
        }

        Map<String, Integer> newMap = new HashMap<>(16);

        for (int i = 0; i < userModels.size(); i++) {
            UserAdapter.UserCache userCache = new UserAdapter.UserCache();
            userCache.iUserModel = userModels.get(i);
            Integer position = userNumber2Position.get(userCache.iUserModel.getNumber());
            if (position != null) {
                //拷贝缓存的状态
                userCache.status = caches.get(position).status;
                userNumber2Position.put(userCache.iUserModel.getNumber(), i);
            } else {
                userNumber2Position.put(userCache.iUserModel.getNumber(), i);
            }
            // newMap holds only users in this list, so users who left lose their entry.
            newMap.put(userCache.iUserModel.getNumber(), i);
            userCaches.add(userCache);
        }
        // Swapping in newMap makes every index match the returned list. An empty input leaves an
        // empty map, so later events are logged and dropped.
        userNumber2Position.clear();
        userNumber2Position = newMap;

        return userCaches;
    }

    /**
     * Wraps each blocked user in a cache with both speak and draw status set to Blocked; no status
     * is carried over from earlier lists.
     */
    private List<UserAdapter.UserCache> initBlockedList(List<IUserModel> userModels) {
        List<UserAdapter.UserCache> userCaches = new ArrayList<>();
        for (IUserModel model : userModels) {
            UserAdapter.UserCache userCache = new UserAdapter.UserCache();
            userCache.iUserModel = model;
            userCache.status.speakStatus = UserAdapter.Status.SPEAK_STATUS.Blocked;
            userCache.status.drawStatus = UserAdapter.Status.DRAW_STATUS.Blocked;
            userCaches.add(userCache);
        }
        return userCaches;
    }
}
