/*
 * Shows one book's course units as a selectable grid, with the selected unit's title, score,
 * homework button and play button. One factory passes the units and a selected index, so loadData
 * fills the list at once. The other passes only a unit id, so loadData downloads the unit list and
 * the handler later picks that unit and refreshes the screen. loadView uses the book and adapter
 * that loadData sets, so loadData must run first. Playback runs in PlayActivity, and on its result
 * freshUI copies any score waiting in Share onto the current unit.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.object.UnitsJson;

import com.bumptech.glide.Glide;
import com.quanozo.adapter.HNormalGirdAdapter;
import com.quanozo.navfragment.HNavFragment;
import com.quanozo.pop.SheepDialog;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CurrentPlayFragment extends HNavFragment
{
    private ImageView butPlay;
    private ImageView imageHead;
    private TextView tvTitle, tvSubTitle, tvScore;

    /**
     * Same list object the grid adapter shows, so units appended later appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Unit> units;
    private Unit currentUnit;
    private int selectIndex;
    private UnitsJson unitsJson;
    private String currentUnitId;
    private Book book;

    private Button butHomework;
    private GridView gridView;
    private HNormalGirdAdapter unitAdpater;
    /**
     * Message code the handler acts on to finish a unit-list download on the handler's thread.
     */
    private static final int what_handDownlaodUnitList = 100;
    private static final int what_handDownloadHomework = 101;

    private static final int what_no_homework = 102;
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * fragment, and the UI work queued by the network callbacks runs there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (what_handDownlaodUnitList == msg.what)
            {
                handDownlaodUnitList();
            }
        }
    };

    /**
     * selectIndex must be a valid index into unitsJson's units, since loadData reads the selected
     * unit with units.get(selectIndex).
     */
    public static CurrentPlayFragment newInstance(Book book, UnitsJson unitsJson, int selectIndex)
    {
        CurrentPlayFragment fragment = new CurrentPlayFragment();
        // The 1 is only an initial capacity; the bundle grows to hold all three entries.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("book", book);
        if(unitsJson != null) bundle.putSerializable("unitsJson", unitsJson);
        bundle.putInt("selectIndex", selectIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without unitsJson, loadData downloads the book's unit list and then selects the unit whose
     * id is unitId.
     */
    public static CurrentPlayFragment newInstance(Book book, String unitId)
    {
        CurrentPlayFragment fragment = new CurrentPlayFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("book", book);
        bundle.putString("unitId", unitId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadView(View view)
    {
        setTitle("直播中");
        butHomework = view.findViewById(R.id.butHomework);
        // Hidden until freshUI finds that the current unit has an attachment.
        butHomework.setVisibility(View.GONE);
        butHomework.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads currentUnit at click time, so it follows the latest grid selection.
                HomeworkFragment homeworkFragment = HomeworkFragment.newInstance(currentUnit);

                push(homeworkFragment);
            }
        });
        gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(unitAdpater);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes units, the list the grid adapter was built with.
                Unit unit = units.get(position);
                // Units not yet started cannot be selected, so the tap is ignored.
                if (unit.getState() == Unit.state_will) return;
                currentUnit = unit;
                // Hands the new selection to the adapter and redraws the grid, then refreshes the
                // title, subtitle, score and homework button for it.
                unitAdpater.setTag(unit);
                unitAdpater.notifyDataSetChanged();
                freshUI();
            }
        });
        view.findViewById(R.id.butScore).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScoreLineFragment scoreLineFragment = ScoreLineFragment.newInstance(currentUnit);
                push(scoreLineFragment);
            }
        });
        butPlay = view.findViewById(R.id.butPlay);
        butPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts playback directly, with screen recording requested.
                toPlay(true);
            }
        });
        imageHead = view.findViewById(R.id.imageHead);
        imageHead.setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                // The corner radius is read from resources, through the fragment's current
                // context, each time the outline is computed.
                float dimen = getContext().getResources().getDimension(R.dimen.normal_view_radius);
                outline.setRoundRect(0, 0,view.getWidth(), view.getHeight(), dimen);
            }
        });
        imageHead.setClipToOutline(true);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(book.getName());
        tvSubTitle = view.findViewById(R.id.tvSubTitle);

        tvScore = view.findViewById(R.id.tvScore);
        tvScore.setTypeface(Share.getScoreTypeface(getContext()));
        // currentUnit is set at this point only when units came with the arguments; on the
        // download path the subtitle is filled after the list arrives.
        if (currentUnit != null)
        {
            tvSubTitle.setText(currentUnit.getName() + " " + currentUnit.getTitle());
            tvScore.setText("0");
        }
        // The cover loads here only when units came with the arguments; otherwise
        // handDownlaodUnitList loads it after the download.
        if(unitsJson != null)
        {
            Glide.with(getContext()).load(Uri.parse(unitsJson.getCourse().getImgUrl())).placeholder(R.drawable.course_play).into(imageHead);
        }
        freshUI();
    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        // Each containsKey check lets both factories share this method while each reads only the
        // keys it put.
        if (bundle.containsKey("book"))
        {
            book = (Book) bundle.getSerializable("book");
        }
        if (bundle.containsKey("unitsJson"))
            unitsJson = (UnitsJson) bundle.getSerializable("unitsJson");
        if (bundle.containsKey("selectIndex")) selectIndex = bundle.getInt("selectIndex");
        if (bundle.containsKey("unitId")) currentUnitId = bundle.getString("unitId");
        // Created empty even when no units are passed, so the adapter has a list that a later
        // download can append to in place.
        units = new ArrayList<>();
        if (unitsJson != null)
        {
            units.addAll(Arrays.asList(unitsJson.getUnits()));
            // With selectIndex 2, the third unit becomes current and is handed to the adapter
            // below as its initial tag.
            currentUnit = units.get(selectIndex);
        }

        unitAdpater = new HNormalGirdAdapter(getContext(), units, UnitButView.class, currentUnit);
        if (unitsJson == null)
        {
            downlaodUnitList();
        }
    }

    private void downlaodUnitList()
    {
        // The wait dialog stays until handDownlaodUnitList dismisses it, which both the success
        // and the error callback reach through the handler.
        HHWaitDialog.showProgressDialog("请稍后...", getContext());
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        // The relative path course?id= plus the book's rid is turned into a full service address
        // by Share.getServiceUrl.
        String url = "course?id=" + book.getRid();
        conn.get(Share.getServiceUrl(url, getContext()), true, getActivity(), new ConnDataProcessor()
        {
            @Override
            public void doConnDataProcessor(InputStream inputStream)
            {
                String json = FileReader.readInStream(inputStream);
                // The parsed result is stored before the message is sent, so the handler reads it
                // from the field.
                unitsJson = UnitsJson.read(json, UnitsJson.class);
                handler.sendEmptyMessage(what_handDownlaodUnitList);
            }

            @Override
            public boolean doConnErrProcessor(Exception e)
            {

                // The error path sends the same message and leaves unitsJson as it was, so
                // ResultJson.handSuccess decides what happens next.
                handler.sendEmptyMessage(what_handDownlaodUnitList);
                return false;
            }
        });
    }

    private void handDownlaodUnitList()
    {
        HHWaitDialog.dismissProgressDialog();
        // When handSuccess returns false, no unit is selected or added; the dialog is already
        // gone.
        if (!ResultJson.handSuccess(getContext(), unitsJson))
        {
            return;
        }
        // currentUnitId comes from the unit-id factory.
        currentUnit = unitsJson.get(currentUnitId);
        // Appends to the list the adapter already holds, then marks the found unit as the
        // adapter's selection before redrawing.
        units.addAll(Arrays.asList(unitsJson.getUnits()));
        unitAdpater.setTag(currentUnit);
        unitAdpater.notifyDataSetChanged();
        tvSubTitle.setText(currentUnit.getName() + " " + currentUnit.getTitle());
        freshUI();
        if(unitsJson != null)
        {
            Glide.with(getContext()).load(Uri.parse(unitsJson.getCourse().getImgUrl())).placeholder(R.drawable.course_play).into(imageHead);
        }
    }

    private void freshUI()
    {
        if (currentUnit == null) return;
        // A value of -1 means no score is waiting. A score left in Share, say 85, is written to
        // the current unit and then reset to -1, so it is applied only once.
        if(Share.currentUnitPercentScore > -1)
        {
            currentUnit.setScore(Share.currentUnitPercentScore);
            Share.currentUnitPercentScore = -1;
        }
        // A finished unit selects the second title string; every other state uses the first.
        setTitle(currentUnit.getState() == Unit.state_over ? "直播结束" : "直播中");
        tvSubTitle.setText(currentUnit.getName() + " " + currentUnit.getTitle());
        tvScore.setText("" + currentUnit.getScore());
        // The homework button shows only for units with an attachment.
        butHomework.setVisibility(currentUnit.isHasAttachment() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request started in toPlay(boolean). Refreshing here applies any score
        // left in Share.
        if (requestCode == Share.requestCode_score)
        {
            freshUI();
        }
    }

    /**
     * Offers two choices in a sheet dialog: the first entry calls toPlay(false) and the second
     * calls toPlay(true).
     */
    private void toPlay()
    {
        SheepDialog sheepDialog = new SheepDialog(getContext());
        sheepDialog.add("开始学习", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toPlay(false);
            }
        });
        sheepDialog.add("开始学习并录制", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toPlay(true);
            }
        });
        sheepDialog.show();
    }

    private void toPlay(boolean needRecordScreen)
    {
        // Book and Unit go into the intent as extras, so both types must be serializable or
        // parcelable for these putExtra calls to compile.
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("unit", currentUnit);
        intent.putExtra("needRecordScreen", needRecordScreen);
        startActivityForResult(intent, Share.requestCode_score);
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_current_play;
    }
}
