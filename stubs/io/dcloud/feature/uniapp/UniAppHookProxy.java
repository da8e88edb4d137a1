// Stand-in for the uni-app host SDK's application hook (not served): the host calls it when its Application is created.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
