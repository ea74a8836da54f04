// Stand-in for the live-class SDK's com.lanberio.bean.DrawTextBean (vendor jar): a text written on the whiteboard.
package com.lanberio.bean;

public class DrawTextBean {
    public final int x, y;
    public final String text;

    public DrawTextBean(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }
}
