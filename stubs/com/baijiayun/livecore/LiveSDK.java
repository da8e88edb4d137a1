// Stand-in for the live-class SDK's entry point (not served): enters an in-process room (LiveRoomServer) by sign or
// by join code; no network.
package com.baijiayun.livecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.Supplier;

public class LiveSDK {
    private static final int LAUNCH_STEPS = 4;
    private static final long LAUNCH_STEP_MS = 100;

    public static String customEnvironmentPrefix;
    public static LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;

    /**
     * The room runs in process, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    public static LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoom liveRoom = new LiveRoom(context);
        launch(liveRoom, listener, () -> {
            if (TextUtils.isEmpty(model.sign) || model.roomId <= 0) {
                return new LPError(LPError.CODE_ERROR_ROOM_PARAMS, "房间号或签名错误");
            }
            return LiveRoomServer.of(model.roomId).join(liveRoom,
                    new LPUserModel(null, model.userNumber, model.userName, model.userAvatar, model.userType));
        });
        return liveRoom;
    }

    /**
     * Enters by join code: the code names the room and the role (join_codes.properties), and is the user's number.
     */
    public static LiveRoom enterRoom(Context context, String joinCode, String userName, LPLaunchListener listener) {
        LiveRoom liveRoom = new LiveRoom(context);
        launch(liveRoom, listener, () -> {
            String entry = joinCodes().getProperty(joinCode);
            if (entry == null) {
                return new LPError(LPError.CODE_ERROR_JOIN_CODE, "参加码不存在");
            }
            String[] roomAndRole = entry.split(",");
            return LiveRoomServer.of(Long.parseLong(roomAndRole[0].trim())).join(liveRoom,
                    new LPUserModel(null, joinCode, userName, null, LPConstants.LPUserType.valueOf(roomAndRole[1].trim())));
        });
        return liveRoom;
    }

    /**
     * The launch is reported later on the main looper, never inside enterRoom: one step every
     * LAUNCH_STEP_MS, as the steps of a real launch take their time.
     */
    private static void launch(LiveRoom liveRoom, LPLaunchListener listener, Supplier<LPError> join) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            int current = step;
            handler.postDelayed(() -> listener.onLaunchSteps(current, LAUNCH_STEPS), step * LAUNCH_STEP_MS);
        }
        handler.postDelayed(() -> {
            LPError error = join.get();
            if (error != null) {
                listener.onLaunchError(error);
            } else {
                listener.onLaunchSuccess(liveRoom);
            }
        }, (LAUNCH_STEPS + 1) * LAUNCH_STEP_MS);
    }

    private static Properties joinCodes() {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(
                LiveSDK.class.getResourceAsStream("join_codes.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
