// Stand-in for the live-class SDK's translation answer (not served).
package com.baijiayun.livecore.models;

public class LPMessageTranslateModel {
    public String messageId;
    public String result;

    public LPMessageTranslateModel(String messageId, String result) {
        this.messageId = messageId;
        this.result = result;
    }
}
