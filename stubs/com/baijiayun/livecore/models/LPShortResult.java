// Stand-in for the live-class SDK's short HTTP result (not served): code, message and the JSON data.
package com.baijiayun.livecore.models;

import com.google.gson.JsonElement;

public class LPShortResult {
    public int code;
    public String msg;
    public JsonElement data;
}
