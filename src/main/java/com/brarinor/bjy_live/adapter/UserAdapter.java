/*
 * Shows the users of a live room as a RecyclerView list, pairing each SDK user model with a
 * locally kept drawing and speaking status. Each bind turns those statuses into status text and
 * then shows or hides control panels according to three things: whether the viewer is a teacher,
 * whether this adapter shows the blocked list, and whether the row is the viewer's own. Button
 * clicks call the LiveRoom view models and sometimes overwrite the status text at once.
 * Drawing-permission clicks also push the target user's number onto a FIFO queue that outside code
 * drains with pollFirstFromPending.
 */
package com.brarinor.bjy_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.brarinor.bjy_live.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * description user列表的Adapter
 */

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get the LayoutInflater when rows are created.
     */
    private Context context;
    /**
     * Held by reference and may be null until setUserlist is called; binding reads each item and
     * can also change its status.
     */
    private List<UserCache> userList;
    private LiveRoom liveRoom;
    /**
     * When true and the viewer is a teacher, rows show only the cancel-blocking control.
     */
    private boolean isBlocked;
    /**
     * Holds user numbers in click order, one per drawing-permission request sent from this
     * adapter.
     */
    private Queue<String> pendingQueue;

    /**
     * Every field keeps its default, so userList is null and getItemCount reports zero.
     */
    public UserAdapter() {

    }

    /**
     * Starts with no list, so the adapter shows no rows until setUserlist supplies one.
     */
    public UserAdapter(Context context,LiveRoom liveRoom, boolean isBlocked) {
        this.liveRoom = liveRoom;
        this.context = context;
        this.isBlocked = isBlocked;
        pendingQueue = new LinkedList<>();
    }

    /**
     * The given list is kept as is rather than copied, so the caller and the adapter share the
     * same UserCache objects.
     */
    public UserAdapter(Context context, LiveRoom liveRoom, List<UserCache> list, boolean isBlocked) {
        this.context = context;
        userList = list;
        this.isBlocked = isBlocked;
        this.liveRoom = liveRoom;
        pendingQueue = new LinkedList<>();
    }

    /**
     * Replaces the whole list and redraws every row; edits made later to the same list object
     * appear only after another notify.
     */
    public void setUserlist(List<UserCache> list) {
        userList = list;
        notifyDataSetChanged();
    }

    public List<UserCache> getUserlist() {
        return userList;
    }

    /**
     * Returns the oldest queued user number, or null when the queue is empty, so numbers come out
     * in the order the requests were sent.
     */
    public String pollFirstFromPending() {
        return pendingQueue.poll();
    }

    /**
     * Called only from the set and cancel drawing-permission clicks, each time just before the
     * request goes out.
     */
    private void offerLastIntoPending(String u) {
        pendingQueue.offer(u);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user,parent,false);
        return new ViewHolderUser(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserCache userCache = userList.get(position);
        IUserModel user = userCache.iUserModel;
        // The cast holds because onCreateViewHolder creates a ViewHolderUser for every view type.
        ViewHolderUser userHolder = (ViewHolderUser) holder;
        userHolder.userNameTv.setText(user.getName());
        userHolder.userTypeTv.setText(user.getType().toString());

        TextView dTv = userHolder.drawingStatusTv;
        RelativeLayout blockedBts = userHolder.blockedBts;
        RelativeLayout dAuth = userHolder.drawingAuth;
        RelativeLayout speakOnlineS = userHolder.speakOnlineStudent;
        RelativeLayout speakOnlineT = userHolder.speakOnlineTeacher;
        TextView sTv = userHolder.speakStatusTv;

        // Views are recycled, so every text and visibility set here must be set on every bind; the
        // Blocked statuses clear the text.
        switch (userCache.status.drawStatus) {
            case Blocked:
                dTv.setText("");
                break;
            case No:
                dTv.setText("未授权");
                break;
            case Have_DrawingAuth_Stu:
                dTv.setText("已得到老师授予的画笔权限");
                break;
            case Have_DrawingAuth_Tea:
                dTv.setText("已授予" + user.getName() + "画笔权限");
                break;
        }

        switch (userCache.status.speakStatus) {
            case Blocked:
                sTv.setText("");
                break;
            case Online:
                sTv.setText("未发言");
                break;
            case Invited:
                sTv.setText("邀请" + user.getName() + "发言");
                break;
            case Invited_Cancel:
                sTv.setText("取消了" + user.getName() + "发言邀请");
                break;
            case Invited_Allow:
                sTv.setText(user.getName() + "同意邀请");
                // Writes Speaking back into the shared UserCache, so the next bind of this row
                // takes the Speaking case; of the two texts set here, only the second one stays.
                userCache.status.speakStatus = Status.SPEAK_STATUS.Speaking;
                sTv.setText(user.getName() + "speaking(invite)");
                break;
            case Invited_Cancel_Me:
                sTv.setText("老师取消了邀请");
                break;
            case Invited_Me:
                sTv.setText("老师邀请你发言");
                break;
            case Invited_Refuse:
                sTv.setText(user.getName() + "拒绝邀请");
                break;
            case HandsUp:
                sTv.setText(user.getName() + "请求举手");
                break;
            case HandsUp_Cancel:
                sTv.setText(user.getName() + "取消举手");
                break;
            case Speaking:
                sTv.setText(user.getName() + "speaking");
                break;
            case Speaking_Stu_Cancel:
                sTv.setText(user.getName() + "主动下麦");
                break;
            case Speaking_Tea_Cancel:
                sTv.setText("老师关闭" + user.getName() + "的发言");
                break;
        }

        // Both blocking buttons inside blockedBts are reset as well, because the branches below
        // hide them one at a time.
        for (View panel : new View[]{blockedBts, dAuth, speakOnlineS, speakOnlineT,
                blockedBts.findViewById(R.id.set_blocked_bt), blockedBts.findViewById(R.id.cancel_blocked_bt)}) {
            panel.setVisibility(View.VISIBLE);
        }

        // The layout depends on the viewer's type, read from the room's current user, not on the
        // row's type.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            speakOnlineS.setVisibility(View.GONE);
            Button blockedBt = blockedBts.findViewById(R.id.set_blocked_bt);
            Button cancelBlockedBt = blockedBts.findViewById(R.id.cancel_blocked_bt);
            // On the blocked list a teacher sees only the cancel-blocking button, and only on rows
            // that are not teachers.
            if (isBlocked) {
                blockedBt.setVisibility(View.GONE);
                dAuth.setVisibility(View.GONE);
                speakOnlineT.setVisibility(View.GONE);
                if (user.getType() != LPConstants.LPUserType.Teacher) {
                    cancelBlockedBt.setOnClickListener(v -> {
                               // Unblocking identifies the user by number, while kicking out
                               // further down uses the user id.
                               liveRoom.getOnlineUserVM().freeBlockedUser(user.getNumber());
                           }
                    );
                } else {
                    cancelBlockedBt.setVisibility(View.GONE);
                }

            } else {
                // In the normal list the kick-out button replaces the cancel-blocking one.
                cancelBlockedBt.setVisibility(View.GONE);
                if (user.getType() != LPConstants.LPUserType.Teacher) {
                    blockedBt.setOnClickListener(v -> {
                                liveRoom.requestKickOutUser(user.getUserId());
                            }
                    );
                    Button setAuthBt = dAuth.findViewById(R.id.drawing_auth_set_bt);
                    setAuthBt.setOnClickListener(v -> {
                                // A grant request is sent only while the cached status is No;
                                // clicks in any other state do nothing and queue nothing.
                                if (userCache.status.drawStatus == Status.DRAW_STATUS.No)
                                {
                                    offerLastIntoPending(user.getNumber());
                                    liveRoom.getSpeakQueueVM().requestStudentDrawingAuthChange(true, user.getNumber());
                                }
                            }
                    );

                    Button cancelAuthBt = dAuth.findViewById(R.id.drawing_auth_cancel_bt);
                    cancelAuthBt.setOnClickListener(v -> {
                                // Revoking is sent for every state except No, Blocked included;
                                // the number is queued first, so the queue matches the order of
                                // requests.
                                if (userCache.status.drawStatus != Status.DRAW_STATUS.No)
                                {
                                    offerLastIntoPending(user.getNumber());
                                    liveRoom.getSpeakQueueVM().requestStudentDrawingAuthChange(false, user.getNumber());
                                }
                            }
                    );
                    // These speaking buttons change only the text, not the cached status, so a
                    // later bind of this row shows the cached status text again.
                    Button allowBt = speakOnlineT.findViewById(R.id.raise_hand_allow_bt);
                    allowBt.setOnClickListener(v -> {
                        liveRoom.getSpeakQueueVM().agreeSpeakApply(user.getUserId());
                        sTv.setText(String.format("老师同意%s举手",user.getName()));
                    });

                    Button refuseBt = speakOnlineT.findViewById(R.id.raise_hand_refuse_bt);
                    refuseBt.setOnClickListener(v -> {
                        liveRoom.getSpeakQueueVM().disagreeSpeakApply(user.getUserId());
                        sTv.setText(String.format("老师拒绝了%s举手请求",user.getName()));
                    });

                    Button closeBt = speakOnlineT.findViewById(R.id.exit_speak_teacher_bt);
                    closeBt.setOnClickListener(v -> {
                        liveRoom.getSpeakQueueVM().closeOtherSpeak(user.getUserId());
                        sTv.setText(String.format("老师关闭了%s的发言",user.getName()));
                    });

                    // The same call sends an invitation with true and withdraws it with false.
                    Button inviteBt = speakOnlineT.findViewById(R.id.invite_student_bt);
                    inviteBt.setOnClickListener(v ->{
                        liveRoom.getSpeakQueueVM().sendSpeakInviteReq(user.getUserId(),true);
                        sTv.setText("老师邀请中");
                    });

                    Button inviteCancelBt = speakOnlineT.findViewById(R.id.invite_student_cancel_bt);
                    inviteCancelBt.setOnClickListener(v ->{
                        liveRoom.getSpeakQueueVM().sendSpeakInviteReq(user.getUserId(),false);
                        sTv.setText("老师取消了邀请");
                    });

                } else {
                    // A teacher's row in the normal list shows no controls at all; the student
                    // panel was already hidden above.
                    blockedBts.setVisibility(View.GONE);
                    dAuth.setVisibility(View.GONE);
                    speakOnlineT.setVisibility(View.GONE);
                }
            }
        } else {
            // A non-teacher viewer never sees the teacher, blocking or drawing panels.
            speakOnlineT.setVisibility(View.GONE);
            blockedBts.setVisibility(View.GONE);
            dAuth.setVisibility(View.GONE);
            // Only the viewer's own row keeps the student speaking panel; other rows show just the
            // name, type and status texts.
            if (!user.getUserId().equals(liveRoom.getCurrentUser().getUserId())) {
                speakOnlineS.setVisibility(View.GONE);

            } else {
                Button raiseBt = speakOnlineS.findViewById(R.id.raise_hand_bt);
                raiseBt.setOnClickListener(v ->{
                    liveRoom.getSpeakQueueVM().requestSpeakApply();
                    sTv.setText(String.format("%s正在请求举手",user.getName()));
                });
                Button raiseCancelBt = speakOnlineS.findViewById(R.id.raise_hand_cancel_bt);
                raiseCancelBt.setOnClickListener(v ->{
                    liveRoom.getSpeakQueueVM().cancelSpeakApply();
                    sTv.setText(String.format("%s正在取消举手",user.getName()));
                });
                Button selfCloseBt = speakOnlineS.findViewById(R.id.exit_speak_stu_bt);
                selfCloseBt.setOnClickListener(v ->{
                    // Leaving the mic makes the same call as cancelling a raised hand; only the
                    // text it shows differs.
                    liveRoom.getSpeakQueueVM().cancelSpeakApply();
                    sTv.setText(String.format("%s主动下麦",user.getName()));
                });

                Button inviteAllowBt = speakOnlineS.findViewById(R.id.invite_student_allow_bt);
                inviteAllowBt.setOnClickListener(v ->{
                    // The invitation answer is sent as an int: this button sends 1 and the refuse
                    // button below sends 0.
                    liveRoom.getSpeakQueueVM().sendSpeakInvite(1);
                    sTv.setText("同意邀请并上麦发言");
                });

                Button inviteRefuseBt = speakOnlineS.findViewById(R.id.invite_student_refuse_bt);
                inviteRefuseBt.setOnClickListener(v ->{
                    liveRoom.getSpeakQueueVM().sendSpeakInvite(0);
                    sTv.setText("拒绝邀请");
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return userList == null ? 0 : userList.size();
    }

    /**
     * One row's data: the SDK user plus a mutable Status that binding and outside code both
     * update.
     */
    public static class UserCache {
        public IUserModel iUserModel;
        public Status status;

        public UserCache() {
            // Every new entry starts from Status defaults; iUserModel stays null until the caller
            // fills it in.
            status = new Status();
        }
    }

    /**
     * Looks up the row's text views and panel containers once per created view; buttons inside the
     * panels are found at bind time instead.
     */
    public static class ViewHolderUser extends RecyclerView.ViewHolder {

        public TextView userNameTv;
        public TextView userTypeTv;
        public RelativeLayout drawingAuth;
        public RelativeLayout blockedBts;
        public RelativeLayout speakOnlineStudent;
        public RelativeLayout speakOnlineTeacher;
        public TextView drawingStatusTv;
        public TextView speakStatusTv;

        public ViewHolderUser(@NonNull View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.userName);
            userTypeTv = itemView.findViewById(R.id.userType);
            drawingStatusTv = itemView.findViewById(R.id.drawing_auth_status);
            speakStatusTv = itemView.findViewById(R.id.speak_status);

            blockedBts = itemView.findViewById(R.id.blocked_bts);
            drawingAuth = itemView.findViewById(R.id.drawing_auth);
            speakOnlineTeacher = itemView.findViewById(R.id.speak_online_teacher);
            speakOnlineStudent = itemView.findViewById(R.id.speak_online_student);
        }
    }

    /**
     * Local state of one user as seen in this list; the adapter reads both fields to choose the
     * text for each row.
     */
    public static class Status {

        public enum DRAW_STATUS {
            No,
            Have_DrawingAuth_Stu,
            Have_DrawingAuth_Tea,
            Blocked
        }

        public enum SPEAK_STATUS {
            Online,
            Invited,
            Invited_Me,
            Invited_Cancel,
            Invited_Cancel_Me,
            Invited_Allow,
            Invited_Refuse,
            HandsUp,
            HandsUp_Cancel,
            Speaking,
            Speaking_Tea_Cancel,
            Speaking_Stu_Cancel,
            Blocked
        }

        public SPEAK_STATUS speakStatus;
        public DRAW_STATUS drawStatus;

        /**
         * A new user starts as online, not speaking, with no drawing permission.
         */
        public Status() {
            this.speakStatus = SPEAK_STATUS.Online;
            this.drawStatus = DRAW_STATUS.No;
        }
    }
}
