/*
 * Presents a list of books as one group of the grouped list adapter: the name feeds the group's
 * title row, and each child row shows one Book through BookItemView with the item_book layout.
 * HSubjectFragment swaps the list through setBooks when the level changes and then refreshes the
 * adapter.
 */
package app.com.xiaeneducation.subject;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HNormalGroupTitleView;

import java.util.ArrayList;

public class BookItemGroup implements HGroupListAdapter.GroupItem {

    private String name;
    private ArrayList<Book> books;

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public String getName() {
        return name;
    }

    public BookItemGroup(ArrayList<Book> books, String name) {
        this.books = books;
        this.name = name;
    }

    @Override
    public int getChildCount() {
        // A null list counts as an empty group, so no child rows are asked for.
        return books==null?0:books.size();
    }

    @Override
    public ArrayList<Book> getChilds() {
        return books;
    }

    @Override
    public Object getObject() {
        return name;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        // A null name gives no title view class; HSubjectFragment builds its book group with a
        // null name.
        return name==null?null:HNormalGroupTitleView.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return BookItemView.class;
    }

    @Override
    public int getChildResLayoutId() {
        return R.layout.item_book;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.g_item_title;
    }
}
