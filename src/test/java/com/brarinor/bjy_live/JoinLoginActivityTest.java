/*
 * Tests the join-code login screen, with LiveRoomServer reset before each test. The login helper
 * fills in the code and name, picks a role, clicks login, then builds MainActivity from the intent
 * that login started and runs the looper. The cases cover a missing role, a student code that
 * enters and is remembered for the next start, a role that does not match the code, and an unknown
 * code.
 */
package com.brarinor.bjy_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoomServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinLoginActivityTest {

    @Before
    public void setUp() {
        LiveRoomServer.reset();
    }

    @Test
    public void loginNeedsARole() {
        JoinLoginActivity login = Robolectric.setupActivity(JoinLoginActivity.class);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请选择一个身份", ShadowToast.getTextOfLatestToast());
        // Without a role, only a toast is shown and no activity starts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void studentCodeEntersTheRoomAndTheFormIsKeptForTheNextStart() {
        MainActivity room = login("s10001", "小明", R.id.identity_student);
        assertEquals("小明", room.getLiveRoom().getCurrentUser().getName());
        assertFalse(room.isFinishing());

        // A fresh login screen starts with the last join code and name already filled in.
        JoinLoginActivity again = Robolectric.setupActivity(JoinLoginActivity.class);
        assertEquals("s10001", ((EditText) again.findViewById(R.id.join_code_et)).getText().toString());
        assertEquals("小明", ((EditText) again.findViewById(R.id.pw_join_code_et)).getText().toString());
    }

    @Test
    public void roleThatDoesNotMatchTheCodeIsRefused() {
        MainActivity room = login("s10001", "小明", R.id.identity_teacher);
        assertTrue(ShadowToast.showedToast("账号身份不符"));
        // The refusal happens in MainActivity after launch, so the room screen finishes rather
        // than the login screen.
        assertTrue(room.isFinishing());
    }

    @Test
    public void unknownCodeShowsTheLaunchErrorAndCloses() {
        MainActivity room = login("x999", "小明", R.id.identity_student);
        // The toast text is the message followed directly by the error code.
        assertEquals("参加码不存在" + LPError.CODE_ERROR_JOIN_CODE, ShadowToast.getTextOfLatestToast());
        assertTrue(room.isFinishing());
    }

    private static MainActivity login(String joinCode, String userName, int role) {
        JoinLoginActivity login = Robolectric.setupActivity(JoinLoginActivity.class);
        ((EditText) login.findViewById(R.id.join_code_et)).setText(joinCode);
        ((EditText) login.findViewById(R.id.pw_join_code_et)).setText(userName);
        login.findViewById(role).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        MainActivity room = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the room's launch, so the checks after login see its result.
        TestRooms.idle();
        return room;
    }
}
