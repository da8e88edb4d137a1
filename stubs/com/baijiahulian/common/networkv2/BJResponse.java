// Stand-in for the vendor's HTTP library (not served): a response body.
package com.baijiahulian.common.networkv2;

public class BJResponse {
    private final String responseString;

    public BJResponse(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
