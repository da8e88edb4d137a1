// Stand-in for the live-class SDK's chat message model (not served).
package com.baijiayun.livecore.models.imodels;

public interface IMessageModel {
    String getId();

    IUserModel getFrom();

    /**
     * The recipient of a private message; null for a message to the whole room.
     */
    IUserModel getToUser();

    String getContent();
}
