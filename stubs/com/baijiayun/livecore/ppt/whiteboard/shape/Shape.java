// Stand-in for the live-class SDK's whiteboard shape (not served): one mark on a PPT page.
package com.baijiayun.livecore.ppt.whiteboard.shape;

import com.baijiayun.livecore.context.LPConstants;

public class Shape {
    public String id;
    public LPConstants.ShapeType type;
    public int color;
    public float x;
    public float y;
    public String text;

    public Shape(String id, LPConstants.ShapeType type, int color, float x, float y) {
        this.id = id;
        this.type = type;
        this.color = color;
        this.x = x;
        this.y = y;
    }
}
