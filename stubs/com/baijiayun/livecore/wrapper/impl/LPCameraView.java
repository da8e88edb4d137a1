// Stand-in for the live-class SDK's camera preview (not served): a plain view the recorder previews into.
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;

public class LPCameraView extends LPVideoView {
    public LPCameraView(Context context) {
        super(context);
    }
}
