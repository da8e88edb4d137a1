// Stand-in for the live-class SDK's document view model (not served): an upload reads the picked file and answers
// with JSON built from it; an added document is one more page of the room's PPT.
package com.baijiayun.livecore.viewmodels;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class DocListVM {
    private final LiveRoom liveRoom;

    public DocListVM(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public List<LPDocumentModel> getDocumentList() {
        return liveRoom.getRoomServer().documents;
    }

    public void addPictureDocument(LPDocumentModel documentModel) {
        getDocumentList().add(documentModel);
    }

    public void uploadImageWithProgress(String path, String tag, BJProgressCallback callback) {
        upload(path, callback);
    }

    public void uploadPPTWithProgress(String path, boolean isAnimPPT, String tag, BJProgressCallback callback) {
        upload(path, callback);
    }

    /**
     * Answers on the main looper, like a network response.
     */
    private void upload(String path, BJProgressCallback callback) {
        File file = path == null ? null : new File(path);
        long fileId = liveRoom.getRoomServer().nextFileId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (file == null || !file.isFile()) {
                callback.onFailure(new HttpException("文件不存在：" + path));
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            String name = file.getName();
            JsonObject data = new JsonObject();
            data.addProperty("fileId", fileId);
            data.addProperty("fext", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            data.addProperty("name", name);
            data.addProperty("size", file.length());
            data.addProperty("width", Math.max(options.outWidth, 0));
            data.addProperty("height", Math.max(options.outHeight, 0));
            data.addProperty("url", file.toURI().toString());
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("msg", "");
            result.add("data", data);
            callback.onProgress(file.length(), file.length());
            callback.onResponse(new BJResponse(result.toString()));
        });
    }
}
