// Stand-in for the vendor networking library's client states (not served): the ones BJKCPClient goes through.
package com.baijiahulian.common.networkv2_ws.common;

public enum BJNetworkClientState {
    Offline, Connecting, Connected
}
