/*
 * Drives OnlineUserActivity from two sides at once: a teacher's list and a student's list, both in
 * room 10001, plus a third user, 小红, who enters without a screen. Each test clicks a button inside
 * one user's row on one list and then reads the other list, so every step checks what the other
 * side sees. Rows are found by their userName text, and an unlisted name fails the test.
 */
package com.brarinor.bjy_live.activity;

import static com.brarinor.bjy_live.TestRooms.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.brarinor.bjy_live.MainActivity;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.TestRooms;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnlineUserActivityTest {
    private OnlineUserActivity teacherList;
    private OnlineUserActivity studentList;

    @Before
    public void setUp() throws Exception {
        LiveRoomServer.reset();
        // The teacher enters by join code and the students by room number; the later count of
        // three online users holds only if "t10001" leads into room 10001 too.
        MainActivity teacher = TestRooms.openRoomByCode("t10001", "王老师", LPConstants.LPUserType.Teacher).get();
        teacherList = TestRooms.openScreen(teacher, R.id.menu_online_user);
        MainActivity student = TestRooms.openRoom(10001, "小明", "20001").get();
        studentList = TestRooms.openScreen(student, R.id.menu_online_user);
        TestRooms.enter(10001, "小红", "20002", LPConstants.LPUserType.Student);
    }

    @Test
    public void raisedHandShowsOnTheTeachersListAndInviteOnTheStudentsRow() {
        assertEquals("当前在线人数为：3", text(teacherList, R.id.class_user_number));
        // The hand-raise runs as request, invite, accept, and after each step idle() runs before
        // the opposite list is read.
        tap(studentList, "小明", R.id.raise_hand_bt);
        idle();
        assertEquals("小明请求举手", speakStatus(teacherList, "小明"));

        tap(teacherList, "小明", R.id.invite_student_bt);
        idle();
        assertEquals("老师邀请你发言", speakStatus(studentList, "小明"));
        assertEquals("邀请小明发言", speakStatus(teacherList, "小明"));

        tap(studentList, "小明", R.id.invite_student_allow_bt);
        idle();
        assertEquals("小明speaking(invite)", speakStatus(teacherList, "小明"));
    }

    @Test
    public void kickedStudentMovesToTheBlockedListUntilFreed() {
        // Blocking moves 小明 out of the online list: the online count falls from 3 to 2 while 小红
        // keeps her block button.
        tap(teacherList, "小明", R.id.set_blocked_bt);
        idle();
        assertEquals("当前被拉黑人数：1", text(teacherList, R.id.class_user_number_blocked));
        assertEquals("当前在线人数为：2", text(teacherList, R.id.class_user_number));
        assertTrue(shown(teacherList, "小红", R.id.set_blocked_bt));

        // The freed user is looked up in the blocked list, not the online one, which is why row
        // takes a list id.
        row(teacherList, R.id.activity_userList_blocked, "小明").findViewById(R.id.cancel_blocked_bt).performClick();
        idle();
        assertEquals("当前被拉黑人数：0", text(teacherList, R.id.class_user_number_blocked));
    }

    @Test
    public void pullingTheUserListRefreshesItsCount() throws Exception {
        // The count text is blanked below so the later check proves the refresh rewrote it and
        // does not just read the value left from setUp.
        SmartRefreshLayout pull = teacherList.findViewById(R.id.activity_userList_layout);
        ((TextView) teacherList.findViewById(R.id.class_user_number)).setText("");
        // A finished pull reaches SwipeRefreshLayout's own listener, which the stand-in set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on by hand because the listener is called directly, not through a
        // drag; Field.get works only because pull is itself a SwipeRefreshLayout.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        idle();
        assertEquals("当前在线人数为：3", text(teacherList, R.id.class_user_number));
        // isRefreshing is checked only after the main looper has run two seconds ahead, so a
        // delayed end of the refresh still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void rowsShowTheViewersButtonsAfterEachListChange() {
        // The first pass checks the rows as set up, and the second checks them again after 小明 has
        // raised his hand once.
        for (int change = 0; change < 2; change++) {
            for (String name : new String[]{"小明", "小红"}) {
                for (int id : new int[]{R.id.set_blocked_bt, R.id.drawing_auth_set_bt, R.id.raise_hand_allow_bt, R.id.invite_student_bt}) {
                    assertTrue(name + " " + change, shown(teacherList, name, id));
                }
                assertFalse(shown(teacherList, name, R.id.raise_hand_bt));
                // On a student's list only that student's own row offers raising a hand, and no
                // row offers blocking.
                assertEquals("小明".equals(name), shown(studentList, name, R.id.raise_hand_bt));
                assertFalse(shown(studentList, name, R.id.set_blocked_bt));
            }
            assertFalse(shown(teacherList, "王老师", R.id.set_blocked_bt));
            tap(studentList, "小明", R.id.raise_hand_bt);
            idle();
        }
    }

    private static void tap(OnlineUserActivity activity, String name, int id) {
        // performClick fires the listener even on a hidden view, so the button's visibility is
        // asserted first.
        assertTrue(shown(activity, name, id));
        row(activity, R.id.activity_userList, name).findViewById(id).performClick();
    }

    private static boolean shown(OnlineUserActivity activity, String name, int id) {
        return row(activity, R.id.activity_userList, name).findViewById(id).isShown();
    }

    private static String text(OnlineUserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String speakStatus(OnlineUserActivity activity, String name) {
        return ((TextView) row(activity, R.id.activity_userList, name).findViewById(R.id.speak_status)).getText().toString();
    }

    private static View row(OnlineUserActivity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        // The list goes through TestRooms.rows before its child views are scanned.
        TestRooms.rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.userName)).getText().toString())) return row;
        }
        // An unlisted name fails as an assertion that names the user, not as a
        // NullPointerException.
        throw new AssertionError(name + " is not listed");
    }
}
