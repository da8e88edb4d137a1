// Stand-in for the live-class SDK's message revoke notice (not served).
package com.baijiayun.livecore.models;

public class LPMessageRevoke {
    public String messageId;

    public LPMessageRevoke(String messageId) {
        this.messageId = messageId;
    }
}
