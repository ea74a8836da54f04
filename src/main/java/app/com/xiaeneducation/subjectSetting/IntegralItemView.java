/*
 * Renders one child row of the score list, a Score item, as a name, a percent label and a progress
 * line. Views are cached in load and bound in fillData.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subjectSetting.object.Score;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.widget.HLinePath;

/**
 * 描述：IntegralItemView
 */
public class IntegralItemView implements HGroupListAdapter.ViewItem {
    private Context context;
    private TextView tvName;
    private TextView tvScore;
    private HLinePath linePath;



    @Override
    public void load(View view, Context context) {
        this.context = context;
        tvName = view.findViewById(R.id.tvName);
        tvScore = view.findViewById(R.id.tvScore);
        linePath = view.findViewById(R.id.linePath);
    }

    @Override
    public void fillData(Object item) {
        // The adapter must supply Score children; any other type fails this cast.
        Score score = (Score)item;
        tvName.setText(score.getName());
        // For a percent of 40 the label reads "40%" and the line is set to 0.4.
        tvScore.setText(score.getPercent() + "%");
        linePath.setProgress(score.getPercent()/100.0f);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_integral_item;
    }
}
