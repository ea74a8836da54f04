/*
 * Row variant for a Unit: it keeps the parent's load binding and fields, shows the unit's name and
 * title, and uses its own layout.
 */
package app.com.xiaeneducation.activatSubject1;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subjectSetting.Unit;

public class SubjectStartUnitItem extends SubjectStartTimeItem{


    @Override
    public void fillData(Object data) {
        Unit unit = (Unit) data;
        tvTitle.setText(unit.getName());
        tvDetail.setText(unit.getTitle());

        // Units have no active check, and an unselected unit uses but_select_level rather than the
        // normal shape.
        panel.setBackgroundResource(unit.selected ? R.drawable.shape_but_r_selected : R.drawable.but_select_level);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_subject_start_unit;
    }
}
