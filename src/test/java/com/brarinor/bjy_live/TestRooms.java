package com.brarinor.bjy_live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens rooms as the program does (the uni-app intent into MainActivity, then its menu), and
 * enters the other side of a room straight through the SDK.
 */
public class TestRooms {

    /**
     * Runs what the main looper has due within a second: the room's launch takes half of it.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static ActivityController<MainActivity> openRoom(long roomId, String name, String number) {
        // Extras as the uni-app module sends them. RoomId travels as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("RoomId", String.valueOf(roomId)).putExtra("Sign", "sign")
                .putExtra("UserName", name).putExtra("UserNumber", number).putExtra("UserAvatar", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<MainActivity> openRoomByCode(String joinCode, String name, LPConstants.LPUserType type) {
        // The join-code path uses its own keys. USER_TYPE carries the int from getType().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("JOIN_CODE", joinCode).putExtra("USER_NAME", name)
                .putExtra("CUSTOM_DOMAIN", "").putExtra("USER_TYPE", type.getType());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * The text of each row of a list, after a layout pass.
     */
    public static List<String> rows(RecyclerView list) {
        // A fixed 1080×4000 exact size forces a layout pass. Only rows laid out within 4000 px are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Concatenates visible TextViews, each followed by |, while hidden ones add nothing. A name 我
     * and content 大家好 give 我|大家好|. Any TextView subclass also counts as text.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() + "|" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Picks an item of the list dialog shown last, as a tap would.
     */
    public static void pickItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both the item index, and no row view is passed.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    /**
     * Opens a screen from MainActivity's menu, as a user would.
     */
    public static <T extends Activity> T openScreen(MainActivity main, int menuId) throws ClassNotFoundException {
        return TestRooms.<T>openScreenController(main, menuId).get();
    }

    /**
     * As openScreen, keeping the controller so a test can leave the screen.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> openScreenController(MainActivity main, int menuId) throws ClassNotFoundException {
        shadowOf(main).clickMenuItem(menuId);
        // The menu item must start an activity, or the intent is null and getComponent throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started class is read from the intent. T is unchecked here, so a mismatch fails only
        // where the caller uses the result.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /**
     * The other side of the room, entered straight through the SDK.
     */
    public static LiveRoom enter(long roomId, String name, String number, LPConstants.LPUserType type) {
        LPSignEnterRoomModel model = new LPSignEnterRoomModel(roomId, name, number, "", 0, type, "sign");
        LiveRoom liveRoom = LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), model, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
            }

            @Override
            public void onLaunchError(LPError lpError) {
                // A launch error becomes an AssertionError carrying the SDK's message.
                throw new AssertionError(lpError.getMessage());
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
            }
        });
        // Lets the launch run before the room is handed back.
        idle();
        return liveRoom;
    }
}
