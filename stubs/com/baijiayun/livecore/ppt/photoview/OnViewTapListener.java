// Stand-in for the live-class SDK's PPT tap listener (not served).
package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
