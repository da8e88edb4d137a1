// Stand-in for the vendor's HTTP library (not served): the callback of an upload with progress.
package com.baijiahulian.common.networkv2;

public interface BJProgressCallback {
    void onFailure(HttpException e);

    void onProgress(long bytes, long totalBytes);

    void onResponse(BJResponse response);
}
