/*
 * Fetches the current unit's score breakdown and shows it as a one-group list. The header is an
 * IntegralGroup and the rows are the integrals from the response. loadData reads the unit, runs
 * the base setup and starts the request. The adapter's single group, integralGroup, is created
 * lazily in getAdapter. The handler's callback later fills that same object and refreshes
 * levelAdapter, so getAdapter must run before the response is handled.
 */
package app.com.xiaeneducation.subjectSetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.subjectSetting.object.ScoreJson;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.navfragment.HNavListFragment;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 描述：ScoreLineFragment
 */
public class ScoreLineFragment extends HNavListFragment {


    public static ScoreLineFragment newInstance(Unit unit) {
        ScoreLineFragment fragment = new ScoreLineFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("unit", unit);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Unit unit;
    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without a "unit" argument, unit stays null and the request URL cannot be built.
        if (bundle.containsKey("unit")) {
            unit = (Unit) bundle.getSerializable("unit");
        }
        // The base setup runs before the download starts, so the list and adapter exist when the
        // response arrives.
        super.loadData(savedInstanceState);
        downlaodScores();
    }

    @Override
    protected HGroupListAdapter getAdapter() {
        setTitle("当前积分");
        // Creates the group only once, so later calls to getAdapter keep the rows that have
        // already been added.
        if (integralGroup == null) {
            ArrayList<Object> list = new ArrayList<>();
            integralGroup = new IntegralGroup(list, 0);
        }
        ArrayList<HGroupListAdapter.GroupItem> groupItems = new ArrayList<>();
        groupItems.add(integralGroup);
        return new HGroupListAdapter(getContext(), groupItems);
    }



    private IntegralGroup integralGroup;
    private ScoreJson scoreJson;
    private void downlaodScores() {
        HHWaitDialog.showProgressDialog("请稍后...", getContext());
        final Conn conn = new Conn();
        HashMap<String, String> map = new HashMap<>();
        map.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(map);
        // The JSON is parsed on success; both outcomes go through the handler. On error scoreJson
        // stays null, which leads to the conn_err toast.
        conn.get(Share.getServiceUrl("unit/score?id=" + unit.getRid(), getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String json = FileReader.readInStream(inputStream);
                scoreJson = ScoreJson.read(json, ScoreJson.class);
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                handler.sendEmptyMessage(1);
                return false;
            }
        });
    }


    /**
     * Every message, whatever its code, ends in handDownloadScores.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handDownloadScores();
        }
    };
    /**
     * Three outcomes. A null result shows a connection error. A status of "success" appends the
     * integrals and copies score and percent. Any other status shows the server's errmsg. The
     * wait dialog is closed in every case.
     */
    private void handDownloadScores() {
        if (scoreJson == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.conn_err), Toast.LENGTH_LONG).show();
        } else if ("success".equals(scoreJson.getStatus())) {
            // Appends to the existing rows without clearing them, so a second successful load
            // would add the integrals again.
            integralGroup.getList().addAll(Arrays.asList(scoreJson.getIntegrals()));
            integralGroup.score = scoreJson.getScore();
            integralGroup.percent = scoreJson.getPercent();
            // Works only if levelAdapter is the adapter built around this same integralGroup.
            levelAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), scoreJson.getErrmsg(), Toast.LENGTH_LONG).show();
        }
        HHWaitDialog.dismissProgressDialog();
    }

    @Override
    public void pop() {
        // With fewer than two fragments on the stack there is nothing to go back to, so the
        // activity is closed instead.
        if (sizeFragments() < 2) {
            finish();
        } else {
            super.pop();
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_nav_list_t;
    }


}
