// Stand-in for the live-class SDK's upload answer (not served): what the service tells of an uploaded file.
package com.baijiayun.livecore.models;

public class LPUploadDocModel {
    public long fileId;
    public String fext;
    public String name;
    public long size;
    public int width;
    public int height;
    public String url;
}
