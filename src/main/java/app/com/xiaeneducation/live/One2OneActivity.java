package app.com.xiaeneducation.live;

import android.app.Activity;
import android.os.Bundle;

import app.com.xiaeneducation.live.bean.LiveInfo;

/** 直播课堂 */
public class One2OneActivity extends Activity {
    private LiveInfo liveInfo;
    private String liveAuthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        liveAuthInfo = getIntent().getStringExtra("liveAuthInfo");
        setTitle(liveInfo.getTitle());
    }
}
