// Stand-in for the live-class SDK's document (not served): one document of the room, shown as a page of the PPT.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPDocumentModel {
    public String id;
    public String fext;
    public String name;
    public int width;
    public int height;
    public String url;
    public String userName;
    public String userNumber;
    public LPConstants.LPUserType userType;
    public long size;

    public static LPDocumentModel getImgModelWithUserInfo(String id, String fext, String name, int width, int height,
                                                          String url, String userName, String userNumber,
                                                          LPConstants.LPUserType userType) {
        LPDocumentModel model = new LPDocumentModel();
        model.id = id;
        model.fext = fext;
        model.name = name;
        model.width = width;
        model.height = height;
        model.url = url;
        model.userName = userName;
        model.userNumber = userNumber;
        model.userType = userType;
        return model;
    }
}
