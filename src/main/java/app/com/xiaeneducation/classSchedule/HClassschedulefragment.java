/*
 * Class-schedule screen: a month calendar above a grouped list of the selected day's lessons and
 * books. Schedule data comes from a cached ScheduleJson if one exists, otherwise from the
 * timesheet service. Either way the handler runs handData, which marks dates with lessons on the
 * calendar and fills the lists for today. Picking a calendar day refreshes both lists for that
 * date, and tapping a lesson or an activated book pushes the player or the unit list. synLoadView
 * uses the levelAdapter that synLoadData creates, and loadView uses the views that synLoadView
 * finds, so they must run in that order.
 */
package app.com.xiaeneducation.classSchedule;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.HBottomToolFragment;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.classSchedule.object.ScheduleJson;
import app.com.xiaeneducation.classSchedule.object.TimeSheet;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subject.BookItemGroup;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.util.DateTools;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程表fragment
 */
public class HClassschedulefragment extends HBottomToolFragment {
    /**
     * The same list instance is handed to HTodayCourseGroup; freshData clears and refills it
     * rather than replacing it, so the group sees the new rows.
     */
    private ArrayList<TimeSheet> todayTimeSheets;
    /**
     * Shared with BookItemGroup in the same way as todayTimeSheets.
     */
    private ArrayList<Book> myBooks;
    private TextView textViewDate;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    /**
     * Stays null until the cache or the server yields a reply; freshData and setSchemeDate return
     * early while it is null.
     */
    private ScheduleJson scheduleJson;

    @Override
    protected HGroupListAdapter getAdapter() {
        // Built only once; recreating it would make new lists that the fragment's fields and
        // freshData no longer match.
        if (levelAdapter == null) {
            ArrayList<HGroupListAdapter.GroupItem> groups = new ArrayList<>();
            todayTimeSheets = new ArrayList<>();
            groups.add(new HTodayCourseGroup(todayTimeSheets, "今日课程"));
            myBooks =new ArrayList<>();
            groups.add(new BookItemGroup(myBooks, "我的课程"));
            // Group order matters: onItemClick treats position 0 as TimeSheet rows and position 1
            // as Book rows.
            groups.add(new HGroup(R.layout.item_list_empty));

            levelAdapter = new HGroupListAdapter(getContext(), groups);
        }
        return levelAdapter;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fagment_class_schedule;
    }

    @Override
    protected void loadView(View v) {
        super.loadView(v);
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // The selected day, joined with "-", becomes the key passed to getTimeSheets and
                // getBooks.
                freshData(calendar.toString("-"));
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });
        v.findViewById(R.id.monthBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarLayout.isExpand()) {
                    calendarLayout.shrink();
                } else {
                    calendarLayout.expand();
                }
            }
        });
        contentListView.setDividerHeight(0);
        butPlay.setSelected(true);

        // use the cached schedule if there is one, otherwise load it
        scheduleJson=ScheduleJson.read(getContext(), ScheduleJson.class);
        if (scheduleJson==null){
            connData();
        }else{
            // The message code is not read by handleMessage, which runs handData for any message.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void synLoadView(View v) {
        contentListView = v.findViewById(R.id.contentListView);
        calendarLayout = v.findViewById(R.id.calendarLayout);
        calendarView = v.findViewById(R.id.calendarView);
        textViewDate = v.findViewById(R.id.textViewDate);
        calendarView.setCalendarItemHeight((int) getResources().getDimension(R.dimen.calendar_item_height));
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                textViewDate.setText(year+"年"+month+"月");
            }
        });
        levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupPosition, int itemPosition, long id, Object item) {
                if (groupPosition==0){
                    TimeSheet timeSheet=(TimeSheet)item;
                    // scheduleJson is set here, since group 0 only has rows after freshData ran on
                    // a loaded reply.
                    CurrentPlayFragment pf=CurrentPlayFragment.newInstance(scheduleJson.getBook(timeSheet),timeSheet.getUnitId());
                    push(pf);
                }else if (groupPosition==1){
                    Book book = (Book)item;
                    // Tapping a book that is not activated does nothing.
                    if(book.isActived()){
                        UnitListFragment ulf=UnitListFragment.newInstance(book);
                        push(ulf);
                    }
                }
            }

            @Override
            public void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupPosition, long id, HGroupListAdapter.GroupItem item) {

            }
        });
        contentListView.scrollTo(0,0);
    }

    @Override
    protected void synLoadData() {
        levelAdapter=getAdapter();
    }

    private void connData(){
        // The wait dialog is dismissed in handData, which the handler reaches on both the success
        // and the error path.
        HHWaitDialog.showProgressDialog(getContext().getString(R.string.wait_text), getContext());
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        // Each request carries the user's AES-encoded phone as the Auth header.
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        conn.get(Share.getServiceUrl("timesheet", getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String text = FileReader.readInStream(inputStream);
                Log.e("text",text);
                scheduleJson = ScheduleJson.read(text, ScheduleJson.class);
                // Only a successful reply is cached, so a later loadView can skip the request.
                if (scheduleJson != null && ResultJson.status_succ.equals(scheduleJson.getStatus()))
                    scheduleJson.saveCash(getContext(),text);
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // On failure scheduleJson keeps its old value, null when nothing was cached, and
                // handData is left to report it through handSuccess.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
    }

    private void handData(){
        // Calendar marks and today's lists are filled only for a reply that handSuccess accepts,
        // but the dialog is dismissed either way.
        if (ResultJson.handSuccess(getContext(),scheduleJson)) {
            setSchemeDate();
            freshData(DateTools.getDateText(new Date(),"yyyy-MM-dd"));
        }
        HHWaitDialog.dismissProgressDialog();
    }

    private void freshData(String date){
        if (scheduleJson==null)
            return;
        // Each list is cleared before it is refilled, so a date with no entries shows empty groups
        // instead of the previous day's rows.
        todayTimeSheets.clear();
        List<TimeSheet> list = scheduleJson.getTimeSheets(date);
        if (list!=null)
            todayTimeSheets.addAll(list);
        myBooks.clear();
        List<Book>books = scheduleJson.getBooks(date);
        if (books!=null)
            myBooks.addAll(books);
        levelAdapter.notifyDataSetChanged();
    }

    private void setSchemeDate(){
        if (scheduleJson==null||scheduleJson.getTimeSheetsMap()==null)
            return;
        Map<String, Calendar> map = new HashMap<>();
        // Every key of the timesheet map is a date string; each one becomes a marked calendar
        // cell, keyed by the Calendar's own toString.
        for (String s:scheduleJson.getTimeSheetsMap().keySet()){
            Calendar calendar=getYearMonthDay(s);
            map.put(calendar.toString(),calendar);
        }
        calendarView.setSchemeDate(map);
    }

    /**
     * Splits a "year-month-day" key on "-" and reads the first three parts as numbers; a key with
     * fewer than three parts, or a part that is not a number, throws.
     */
    private Calendar getYearMonthDay(String ymd){
        String t[]=ymd.split("-");
        int nums[]=new int[t.length];
        for (int i=0;i<nums.length;i++)
            nums[i]=Integer.valueOf(t[i]);
        Calendar calendar=new Calendar();
        calendar.setYear(nums[0]);
        calendar.setMonth(nums[1]);
        calendar.setDay(nums[2]);
        calendar.setSchemeColor(0xFF40DB25);
        return calendar;
    }

    /**
     * Created with the thread's looper when the fragment is built, so handData runs there even
     * when the network callback posts from elsewhere.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handData();
        }
    };
}
