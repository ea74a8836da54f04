/*
 * Activation step three reuses the list screen of ActivatFragment2 to pick the first unit instead
 * of a start time. loadData replaces the inherited adapter with one over courseLineJson's units
 * and preselects unit 0. doSelect moves the selected flag, which lives on each Unit. Confirming
 * stores the unit in the request and pushes ActivatFragment4 with only the book and that request.
 */
package app.com.xiaeneducation.activatSubject1;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.activatSubject1.Object.CourseLineJson;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.Unit;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择首次上课单元页面
 */
public class ActivatFragment3 extends ActivatFragment2 {
    protected View viewBack;

    public static ActivatFragment3 newInstance(Book book, CourseLineJson courseLineJson, String code,ActivateQuest activateQuest){
        ActivatFragment3 fragment = new ActivatFragment3();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("book",book);
        bundle.putSerializable("courseLineJson",courseLineJson);
        bundle.putString("code",code);
        bundle.putSerializable("activateQuest",activateQuest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadView(View v) {
        // The inherited loadView attaches the unit adapter built in loadData, and its row taps
        // reach the doSelect override below.
        super.loadView(v);
        viewBack = v.findViewById(R.id.viewBack);
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        // An empty unit list shows an alert whose button leaves the flow through popTo(0).
        if ( courseLineJson.getUnits().length < 1 ){
            Tools.ShowAlertDialog(getContext(), "没有可以开始的课程！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    popTo(0);
                }
            });
        }
    }

    @Override
    public void loadData(@Nullable Bundle SavedInstanceState) {
        // The base loadData still runs first. Its adapter and schedule preselection are then
        // replaced by the unit list below.
        super.loadData(SavedInstanceState);

        //单元列组
        ArrayList<Object> units = new ArrayList();
        units.addAll(Arrays.asList(courseLineJson.getUnits()));
        // From here on, selectedIndex indexes courseLineJson.getUnits(), starting at the first
        // unit.
        this.selectedIndex = 0;
        if (courseLineJson.getUnits().length>0)
            courseLineJson.getUnits()[0].selected=true;
        // Rows use the item_subject_start_unit layout and are bound by SubjectStartUnitItem.
        HGroup hGroup = new HGroup(null, units, R.layout.item_subject_start_unit, SubjectStartUnitItem.class);
        adapter = new HGroupListAdapter(getContext(), hGroup);

    }   
    @Override
    protected String getPanelTitle() {
        return "首次上课的单元为";
    }
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_activat_3;
    }

    /**
     * 开始上课
     */
    @Override
    protected void doButSuer() {
        if (selectedIndex < 0) {
            Toast.makeText(getContext(), "请选择开始单元", Toast.LENGTH_SHORT).show();
        } else {
            // Both the Unit and its rid go into the request; the code and the schedule were filled
            // in by the earlier steps.
            Unit unit = courseLineJson.getUnits()[selectedIndex];
            activateQuest.startUnit = unit;
            activateQuest.setUnitId(unit.getRid());
            push(ActivatFragment4.newInstance(book, activateQuest));
        }

    }

    @Override
    protected void doSelect(int position) {
        // Unlike the parent, any unit can be picked, and tapping the current one does nothing.
        if (selectedIndex != position) {
            if (selectedIndex>-1)
                this.courseLineJson.getUnits()[selectedIndex].selected=false;
            selectedIndex = position;
            this.courseLineJson.getUnits()[selectedIndex].selected=true;
            this.adapter.notifyDataSetChanged();
        }
    }
}
