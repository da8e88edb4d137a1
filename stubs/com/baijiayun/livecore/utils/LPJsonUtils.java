// Stand-in for the live-class SDK's JSON helper (not served): parses with gson.
package com.baijiayun.livecore.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class LPJsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T parseString(String json, Class<T> type) throws IOException {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> type) {
        return GSON.fromJson(jsonObject, type);
    }
}
