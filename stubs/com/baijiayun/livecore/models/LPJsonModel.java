// Stand-in for the live-class SDK's raw signal (not served): the JSON body of a quiz signal.
package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;

public class LPJsonModel {
    public JsonObject data;

    public LPJsonModel(JsonObject data) {
        this.data = data;
    }
}
