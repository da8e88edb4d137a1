// Stand-in for the vendor networking library's queued message (not served): content plus the retries left.
package com.baijiahulian.common.networkv2_ws.common;

public class BJMessageBody {
    public int retryCount;
    private final String content;

    public BJMessageBody(String content, int retryCount) {
        this.content = content;
        this.retryCount = retryCount;
    }

    public String getContent() {
        return content;
    }
}
