// Stand-in for the live-class SDK's error (not served): a code and a message.
package com.baijiayun.livecore.context;

public class LPError {
    public static final int CODE_ERROR_ROOM_PARAMS = -1;
    public static final int CODE_ERROR_JOIN_CODE = -2;
    public static final int CODE_ERROR_BLOCKED = -3;

    private final int code;
    private final String message;

    public LPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
