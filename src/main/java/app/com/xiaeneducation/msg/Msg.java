/*
 * Chat row model for HGroupListAdapter, holding the text, a sender and the layout used to draw the
 * row. It names MsgItem as its view holder. It has no children, so every child method returns null
 * or 0.
 */
package app.com.xiaeneducation.msg;

import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

public class Msg implements HGroupListAdapter.GroupItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    private String user;
    private int resLayoutId;

    /**
     * The layout chooses the bubble style. MsgFragment passes msg_item_1 for the user's own lines
     * and msg_item for replies, and uses an empty sender for both.
     */
    public Msg(String text, String user, int resLayoutId) {
        this.text = text;
        this.user = user;
        this.resLayoutId = resLayoutId;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return MsgItem.class;
    }

    @Override
    public int getResLayoutId() {
        return resLayoutId;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return null;
    }

    @Override
    public int getChildResLayoutId() {
        return 0;
    }

    @Override
    public ArrayList<Object> getChilds() {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Object getObject() {
        return null;
    }
}
