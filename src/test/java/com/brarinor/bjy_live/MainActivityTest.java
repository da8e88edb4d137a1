/*
 * End-to-end tests with several clients in one process. Each openRoom call builds a full
 * MainActivity, while TestRooms.enter joins through the SDK alone. The room server is reset before
 * each test, and each test uses its own room id. Chat rows are read through TestRooms.rows as
 * "name|content|" strings. Long-press menus are driven by item index: 0 revokes, 1 sticks, 2 shows
 * the text as a toast, and 3 starts a private chat.
 */
package com.brarinor.bjy_live;

import static com.brarinor.bjy_live.TestRooms.idle;
import static com.brarinor.bjy_live.TestRooms.pickItem;
import static com.brarinor.bjy_live.TestRooms.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        LiveRoomServer.reset();
    }

    @Test
    public void teacherStartsAndEndsClassForWaitingStudent() {
        MainActivity teacher = TestRooms.openRoomByCode("t10001", "王老师", LPConstants.LPUserType.Teacher).get();
        // The teacher's start-class dialog must be taken now, because the student's waiting dialog
        // becomes the latest dialog as soon as the student enters.
        AlertDialog startClass = (AlertDialog) ShadowDialog.getLatestDialog();
        MainActivity student = TestRooms.openRoom(10001, "小明", "20001").get();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        // After the teacher confirms and the looper runs, the student's waiting dialog is closed
        // and the class-start toast is shown.
        startClass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(waiting.isShowing());
        assertEquals("上课啦！！", ShadowToast.getTextOfLatestToast());

        // Ending class through the teacher's LiveRoom finishes the teacher's screen. The student
        // stays open under a "下课啦" dialog.
        teacher.getLiveRoom().requestClassEnd();
        idle();
        assertEquals("下课啦", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertTrue(teacher.isFinishing());
        assertFalse(student.isFinishing());
    }

    @Test
    public void chatReachesTheRoomAndPrivateMessageOnlyItsRecipient() {
        MainActivity ming = TestRooms.openRoom(10002, "小明", "20001").get();
        MainActivity hong = TestRooms.openRoom(10002, "小红", "20002").get();
        LiveRoom gang = TestRooms.enter(10002, "小刚", "20003", LPConstants.LPUserType.Student);
        // Records every message the SDK-only member receives, so the test can check that the
        // private message skipped it.
        TestObserver<IMessageModel> gangSees = gang.getChatVM().getObservableOfReceiveMessage().test();

        send(ming, "大家好");
        // A client sees its own message as "我" and every other client sees the sender's name, as
        // MessageAdapter labels it.
        assertEquals(List.of("我|大家好|"), rows(chatList(ming)));
        assertEquals(List.of("小明|大家好|"), rows(chatList(hong)));

        // 小红长按小明的消息，选择私聊
        longPress(chatList(hong), 0);
        pickItem(3);
        TextView toUser = hong.findViewById(R.id.to_user_name_text);
        assertEquals(View.VISIBLE, toUser.getVisibility());
        assertTrue(toUser.getText().toString().contains("小明"));
        send(hong, "悄悄话");
        assertEquals("我 私聊 小明|悄悄话|", rows(chatList(hong)).get(1));
        assertEquals("小红 私聊 我|悄悄话|", rows(chatList(ming)).get(1));
        // Only the public message reached the third member.
        assertEquals(1, gangSees.valueCount());
        // The recipient bar hides once the private message is sent.
        assertEquals(View.GONE, toUser.getVisibility());
    }

    @Test
    public void messageActionsRevokeTranslateAndStick() {
        MainActivity ming = TestRooms.openRoom(10003, "小明", "20001").get();
        MainActivity hong = TestRooms.openRoom(10003, "小红", "20002").get();
        send(ming, "第一条");
        send(ming, "第二条");

        longPress(chatList(ming), 1);
        pickItem(2);
        // Item 2 shows the message text as a toast.
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());

        longPress(chatList(ming), 1);
        pickItem(1);
        // Item 1 adds the message to the room server's sticky list.
        assertEquals("第二条", ming.getLiveRoom().getRoomServer().stickyMessages.get(0).getContent());

        longPress(chatList(ming), 0);
        // Revoking row 0 ("第一条") removes it from both clients' lists.
        pickItem(0);
        assertEquals(List.of("我|第二条|"), rows(chatList(ming)));
        assertEquals(List.of("小明|第二条|"), rows(chatList(hong)));
    }

    @Test
    public void sameUserEnteringAgainShowsLoginConflictToTheOlderClient() {
        MainActivity older = TestRooms.openRoom(10004, "小明", "20001").get();
        // Entering again with the same user number shows the older client a conflict dialog. Its
        // message comes from Utils.convertTypeToString for the Android type.
        TestRooms.openRoom(10004, "小明", "20001");
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = conflict.findViewById(android.R.id.message);
        assertEquals("您的账号在Android设备上登陆", message.getText().toString());
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(older.isFinishing());
    }

    private static RecyclerView chatList(MainActivity activity) {
        return activity.findViewById(R.id.message_recyclerview);
    }

    private static void longPress(RecyclerView list, int row) {
        // A RecyclerView has no child views until a layout pass, so rows is called first for the
        // layout it forces.
        rows(list);
        list.getChildAt(row).performLongClick();
        idle();
    }

    private static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.main_menu_chat_edit)).setText(text);
        activity.findViewById(R.id.main_menu_chat_send).performClick();
        // Runs the looper so the sent message reaches every client before the test checks it.
        idle();
    }
}
