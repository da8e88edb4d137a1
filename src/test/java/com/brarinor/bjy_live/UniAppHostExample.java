/*
 * Plays the host app in a single test. It runs the plugin's application hook and gives LiveModule
 * an SDK instance whose global events are recorded. It calls gotoNativePage with room options and
 * builds MainActivity from the intent started for a result. Finally it hands the room's result
 * code back to onActivityResult. Each step prints the latest dialog and toast through see. The
 * test asserts only the current user's name and the single "toback" event.
 */
package com.brarinor.bjy_live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * Plays the uni-app host: the application start, then a page's JS call of gotoNativePage, and the
 * result when the room is left. Prints what a user would see at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    @Test
    public void enterRoomFromJsAndLeave() {
        LiveRoomServer.reset();
        // 应用启动：uni-app 运行时调用插件的 Application 钩子
        new Live_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        LiveModule module = new LiveModule();
        // Replaces the module's SDK instance with one whose fireGlobalEventCallback records event
        // names in events.
        module.mUniSDKInstance = new AbsSDKInstance(page) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                System.out.println("全局事件: " + eventName);
                events.add(eventName);
            }
        };

        // 页面的 JS 调用 gotoNativePage
        JSONObject options = new JSONObject();
        options.put("room_id", "10001");
        options.put("sign", "sign-of-10001");
        options.put("user_name", "小明");
        options.put("user_avatar", "");
        options.put("user_number", "20001");
        module.gotoNativePage(options);
        // gotoNativePage starts the room for a result, so its intent is read from the for-result
        // queue.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<MainActivity> room = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // 100 ms is less than the half second the launch takes, so see prints the state while
        // entering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        see("进入中");
        // The rest of the second lets the launch finish.
        TestRooms.idle();
        assertEquals("小明", Live_AppProxy.liveRoom.getCurrentUser().getName());
        see("进入直播间");

        // 老师（远端）进入同一房间并开始上课
        LiveRoom teacher = TestRooms.enter(10001, "王老师", "30001", LPConstants.LPUserType.Teacher);
        teacher.requestClassStart();
        TestRooms.idle();
        see("老师开始上课");

        // 返回键离开直播间，结果码 1000 交回宿主
        room.get().onBackPressed();
        int resultCode = shadowOf(room.get()).getResultCode();
        System.out.println("离开直播间，结果码: " + resultCode);
        // The room's result code is passed through with request code 1000.
        module.onActivityResult(1000, resultCode, null);
        // Leaving the room fires exactly one global event, "toback".
        assertEquals(List.of("toback"), events);
    }

    private static void see(String step) {
        // A dialog must already have been shown, or dialog is null and isShowing throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getTitle() + " "
                + shadowOf((ProgressDialog) dialog).getMessage() : String.valueOf(dialog);
        System.out.println(step + " — 对话框: " + title + (dialog.isShowing() ? "（显示中）" : "（已关闭）")
                + "；提示: " + ShadowToast.getTextOfLatestToast());
    }
}
