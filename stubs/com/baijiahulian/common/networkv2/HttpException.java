// Stand-in for the vendor's HTTP library (not served): a failed request.
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
