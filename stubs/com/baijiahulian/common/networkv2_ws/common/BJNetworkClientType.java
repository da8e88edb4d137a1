// Stand-in for the vendor networking library's client types (not served): only the KCP one BJKCPClient reports.
package com.baijiahulian.common.networkv2_ws.common;

public enum BJNetworkClientType {
    KCP
}
