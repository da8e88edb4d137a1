// Stand-in for the vendor networking library's client interface (not served): the members BJKCPClient implements.
package com.baijiahulian.common.networkv2_ws.common;

import java.util.List;

public interface IBJNetworkClient {
    void setClientName(String clientName);

    String getClientName();

    void setListener(BJNetworkClientListener listener);

    void setAddress(String url);

    String getAddress();

    BJNetworkClientState getState();

    BJNetworkClientType getClientType();

    List<BJMessageBody> getRequestQueue();

    void connect();

    void disconnect();

    void sendMessage(String message);

    void sendMessage(String message, int retryCount);
}
