// Stand-in for the vendor networking library's client listener (not served): the callbacks BJKCPClient makes.
package com.baijiahulian.common.networkv2_ws.common;

public interface BJNetworkClientListener {
    void onStateChanged(IBJNetworkClient client, BJNetworkClientState state);

    void onFailure(IBJNetworkClient client, Exception e);

    void onMessage(IBJNetworkClient client, String message);

    void onClose(IBJNetworkClient client);

    void onSentMessageFailure(IBJNetworkClient client, BJMessageBody messageBody);
}
