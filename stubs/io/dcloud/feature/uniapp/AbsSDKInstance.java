// Stand-in for the uni-app host SDK's page instance (not served): the host that runs the page implements the event callback.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {

    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends a global event to the JS side of the page.
     */
    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
