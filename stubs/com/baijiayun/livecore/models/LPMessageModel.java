// Stand-in for the live-class SDK's chat message (not served).
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMessageModel implements IMessageModel {
    private final String id;
    private final IUserModel from;
    private final IUserModel toUser;
    private final String content;

    public LPMessageModel(String id, IUserModel from, IUserModel toUser, String content) {
        this.id = id;
        this.from = from;
        this.toUser = toUser;
        this.content = content;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public IUserModel getToUser() {
        return toUser;
    }

    @Override
    public String getContent() {
        return content;
    }
}
