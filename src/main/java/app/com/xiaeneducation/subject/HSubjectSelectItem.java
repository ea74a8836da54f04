/*
 * Serves as both a group and its own view for the top row, which lists the subjects as toolbar
 * menu entries. As a group it has no children and names itself as the view class; as a view, load
 * finds the toolbar and fillData reads the subject array from the object passed in. The data
 * object built by HSubjectFragment and the view instance the adapter uses can differ, which is why
 * fillData does not read its own fields.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subject.object.Subject;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HScrollFragmentAdapter;

import java.util.ArrayList;

public class HSubjectSelectItem implements HScrollFragmentAdapter.CusomerViewItem, HGroupListAdapter.GroupItem, HGroupListAdapter.ViewItem {

    private Toolbar toolbar;
    private Subject[] subjects;
    private Subject currentSubject;

    public HSubjectSelectItem() {
    }

    public HSubjectSelectItem(Subject[] subjects, Subject currentSubject) {
        this.subjects = subjects;
        this.currentSubject = currentSubject;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return HSubjectSelectItem.class;
    }

    @Override
    public void fillData(Context context) {

    }

    @Override
    public int getChildCount() {
        // The whole row is the group view, so there are no child rows and no child layout or view
        // class.
        return 0;
    }

    @Override
    public ArrayList<Object> getChilds() {
        return null;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public int getChildResLayoutId() {
        return 0;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return null;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_subject_select;
    }

    @Override
    public void load(View convertView, Context context) {
        toolbar = convertView.findViewById(R.id.mTitle);
        // A top padding of minus 30 raw pixels, not dp, pulls the toolbar content up, so the shift
        // looks different on screens of different density.
        toolbar.setPadding(0, -30, 0, 0);
    }

    @Override
    public void fillData(Object obj) {
        HSubjectSelectItem item = (HSubjectSelectItem) obj;
        // Menu entries are added only when there is more than one subject; a single subject gets
        // no menu. A rebound row drops the entries of its last fill first.
        toolbar.getMenu().clear();
        if (item.subjects.length > 1) {
            // Each entry is added with default ids, so entries differ only by title and by their
            // order, which follows the subjects array.
            for (Subject subject : item.subjects) {
                toolbar.getMenu().add(subject.getName());
            }

        }
    }


}
