/*
 * Supplies the header group of the user-center list. The class acts both as the group's data,
 * holding the user info and the child titles, and as the view binder that fills the group layout.
 * load wires the views once. fillData copies userInfo from the data instance and shows name, score
 * and ranking, then shows the head image from disk or, if none is there, downloads it. The
 * download saves the image to the user's head path and posts to the handler, which reloads the
 * bitmap from disk.
 */
package app.com.xiaeneducation.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.login.object.UserInfo;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HItemView;
import com.quanozo.navfragment.HNavigationFragmentActivity;
import com.quanozo.util.FileTools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类 名: GroupUserCenter
 * 类描述：（个人中心，用户信息展示）
 **/

public class GroupUserCenter implements HGroupListAdapter.GroupItem, HGroupListAdapter.ViewItem {

    private UserInfo userInfo;
    private TextView tvName;
    private TextView tvScore;
    private TextView tvRanking;
    private ImageView imageHead;
    private Context context;
    /**
     * The data instance last passed to fillData.
     */
    private GroupUserCenter value;

    /**
     * Bound to the creating thread's looper; any message reloads the head image for the current
     * userInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadHeadBitmap(userInfo);
        }
    };

    @Override
    public Object getObject() {
        // No object is attached to this group.
        return null;
    }

    @Override
    public int getResLayoutId() {  //group菜单页面
        return R.layout.group_user_center;
    }

    @Override
    public int getChildResLayoutId() {  //菜单每个item详情
        return R.layout.item_version;
    }

    private ArrayList<Object> titles;

    /**
     * Leaves titles and userInfo null; such an instance gets its userInfo only through fillData.
     */
    public GroupUserCenter() {
    }

    public GroupUserCenter(UserInfo userInfo, ArrayList<Object> titles) {
        this.titles = titles;
        this.userInfo = userInfo;
    }

    @Override
    public void load(View view, Context activity) {
        this.context = activity;
        //找到要展示的控件
        tvName = view.findViewById(R.id.tvName);
        tvScore = view.findViewById(R.id.tvScore);
        tvRanking = view.findViewById(R.id.tvRanking);

        // Score and ranking use the font bundled in the app assets at font/scorefont.ttf.
        Typeface fontFace = Typeface.createFromAsset(activity.getAssets(), "font/scorefont.ttf");
        tvScore.setTypeface(fontFace);
        tvRanking.setTypeface(fontFace);
        imageHead = view.findViewById(R.id.imageHead);
        imageHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The corner radius is half the height, so an 80×80 view becomes a circle and a
                // 120×80 view becomes a pill.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2);
            }
        });
        imageHead.setClipToOutline(true);
        //设置按钮
        View butSetting = view.findViewById(R.id.but_setting);
        butSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingFragment fragment = new SettingFragment();
                ((HNavigationFragmentActivity)(context)).push(fragment);
            }
        });
    }
    @Override
    public void fillData(Object o) {
        // o must be a GroupUserCenter; its userInfo, not this instance's, is what gets shown.
        value = (GroupUserCenter)o;
        userInfo = value.userInfo;
        if (userInfo != null) {
            tvName.setText(userInfo.getName()); //名字
            tvScore.setText(userInfo.getScore()); //总分数
            tvRanking.setText(userInfo.getRanking()); //排名
        } else {
            // Without user info a generic placeholder name is shown, and no head image is looked
            // up or fetched.
            tvName.setText("同学");
        }
        if (!loadHeadBitmap(userInfo)){ //头像
            connHeadBit();
        }
    }
    @Override
    public int getChildCount() {
        // Null titles give no child rows.
        return titles == null ? 0 : titles.size();
    }
    @Override
    public ArrayList<Object> getChilds() {
        return titles;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return GroupUserCenter.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return HItemView.class;
    }


    private void connHeadBit() {
        if (userInfo == null) {
            return;
        }
        String urlstr = userInfo.getAvatarUrl();
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(context).getAESPhone());
        conn.setHeaders(headers);
        conn.get(urlstr, true, null, new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                // Saves the body to userInfo.getHeadPath(context), then posts the message that
                // triggers loadHeadBitmap.
                String headPath = userInfo.getHeadPath(context);
                File f = new File(headPath);
                FileTools.save(inputStream, f);
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // On failure nothing is posted, so the head image stays unset.
                return false;
            }
        });
    }
    /**
     * Returns true only when a bitmap is read for userInfo and put into imageHead; false tells
     * fillData to download it.
     */
    private boolean loadHeadBitmap(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        Bitmap bitmap = userInfo.readHeadBitmap(context);
        if (bitmap != null) {
            imageHead.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }
}
