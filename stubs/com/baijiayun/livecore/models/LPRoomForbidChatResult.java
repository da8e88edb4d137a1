// Stand-in for the live-class SDK's chat forbid notice (not served).
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPRoomForbidChatResult {
    public LPConstants.LPForbidChatType type;
    public boolean isForbid;

    public LPRoomForbidChatResult(LPConstants.LPForbidChatType type, boolean isForbid) {
        this.type = type;
        this.isForbid = isForbid;
    }
}
