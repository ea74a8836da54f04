package app.com.xiaeneducation.play.game;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;

/**
 * List row for one search word; selected marks the word as found.
 */
public class GameWordItem extends HGroup {
    private boolean selected;
    private String text;

    public GameWordItem() {
    }

    public GameWordItem(String text, int normal_layout_id) {
        super(text, normal_layout_id);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return GameWordItem.class;
    }

    @Override
    public void fillData(Object data) {
        super.fillData(data);
        GameWordItem word = (GameWordItem) data;
        // Pushes the found state onto the row's text view so the row layout can style found words.
        textView.setSelected(word.isSelected());
    }
}
