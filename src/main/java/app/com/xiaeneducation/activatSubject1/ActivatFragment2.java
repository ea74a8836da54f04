/*
 * Activation step two: loadData turns the schedules in the course-line reply into selectable
 * start-time rows, preselects the first active one, and builds the adapter that loadView attaches.
 * A row tap goes through doSelect, which keeps selectedIndex and the rows' selected flags in step.
 * Confirming stores the chosen schedule in the activation request and pushes ActivatFragment3 with
 * it.
 */
package app.com.xiaeneducation.activatSubject1;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.activatSubject1.Object.CourseLineJson;
import app.com.xiaeneducation.activatSubject1.Object.Schedule;
import app.com.xiaeneducation.subject.Book;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

/**
 * 选择上课时间页面
 */
public class ActivatFragment2 extends ActivatFragment {
    protected ListView contentListView;
    protected HGroupListAdapter adapter;
    /**
     * Hides the inherited tvPanelTitle; ActivatFragment.loadView sets its text on the inherited
     * one.
     */
    protected TextView tvPanelTitle;
    private ArrayList<Object> subjectStartTimes;       //上课时间选择
    /**
     * Index into both subjectStartTimes and courseLineJson.getSchedules(), which are built in the
     * same order; -1 means nothing is chosen.
     */
    protected int selectedIndex = -1;                 //已经选择的课程

    public static ActivatFragment2 newInstance(Book book, CourseLineJson courseLineJson, String code, ActivateQuest activateQuest){
        ActivatFragment2 fragment = new ActivatFragment2();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("book",book);
        bundle.putSerializable("courseLineJson",courseLineJson);
        bundle.putString("code",code);
        bundle.putSerializable("activateQuest",activateQuest);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_activat_2;
    }

    @Override
    protected void loadView(View v) {
        super.loadView(v);
        contentListView = v.findViewById(R.id.contentListView);
        // The adapter is built in loadData, so it is null here only if loadData has not run, and
        // then the list stays empty.
        if (adapter != null) {
            contentListView.setAdapter(adapter);
            adapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, int position, long id, Object item) {
                    doSelect(position);
                }

                @Override
                public void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, long id, HGroupListAdapter.GroupItem groupItem) {
                }
            });
        }
    }
    @Override
    protected String getPanelTitle() {
        return "激活正确\n请选择上课时间";
    }


    @Override
    protected void doButSuer() {
        if (selectedIndex < 0) {
            Toast.makeText(getContext(), "请选择开始上课时间", Toast.LENGTH_SHORT).show();
        } else {
            // Both the Schedule object and its rid go into the request that is forwarded to
            // ActivatFragment3.
            Schedule schedule = courseLineJson.getSchedules()[selectedIndex];
            activateQuest.startSchedule = schedule;
            activateQuest.setScheduleId(schedule.getRid());
            push(ActivatFragment3.newInstance(book,courseLineJson,code,activateQuest));
        }
    }

    @Override
    public void loadData(@Nullable Bundle SavedInstanceState) {
        // Passing null does no harm, since the base loadData reads only getArguments().
        super.loadData(null);

        //章节开始时间列组
        subjectStartTimes = new ArrayList();

        // A reply without schedules lists none.
        if (courseLineJson.getSchedules()!=null)
        for (Schedule schedule : courseLineJson.getSchedules())
        {
            subjectStartTimes.add(new SubjectStartTime(schedule.getWeekName(), schedule.getTime(),schedule));
        }

        if (courseLineJson.getSchedules()!=null)
        {
            int selected = 0;
            // Preselects the first schedule whose isActived() is true; for example, flags [false,
            // true, true] give selectedIndex 1, and no active schedule leaves it at -1.
            for (Schedule schedule : courseLineJson.getSchedules())
            {
                if (schedule.isActived())
                {
                    selectedIndex = selected;
                    break;
                }
                selected++;
            }
        }
        if (selectedIndex>-1)
                ((SubjectStartTime) subjectStartTimes.get(selectedIndex)).selected = true;
        // Wraps all rows in a single HGroup, bound through SubjectStartTimeItem with the
        // item_subject_start_time layout.
        HGroup hGroup = new HGroup(null, subjectStartTimes, R.layout.item_subject_start_time, SubjectStartTimeItem.class);
        adapter = new HGroupListAdapter(getContext(), hGroup);

    }

    /** 选择开课时间 */
    protected void doSelect(int position)
    {
        // For any real row position (0 or more) this test passes, so tapping the current row again
        // just sets its flag again.
        if (!(selectedIndex == position && selectedIndex<=-1)){
            SubjectStartTime item = (SubjectStartTime)subjectStartTimes.get(position);
            // A row whose schedule is not active cannot be chosen; the tap is ignored and the
            // previous choice stays.
            if(!item.schedule.isActived()){
                return;
            }
            if (selectedIndex>-1)
                ((SubjectStartTime)subjectStartTimes.get(selectedIndex)).selected = false;
            selectedIndex = position;
            ((SubjectStartTime)subjectStartTimes.get(selectedIndex)).selected = true;
            // Redraws the rows so the cleared and the newly set selected flags show.
            adapter.notifyDataSetChanged();
        }
    }
}
