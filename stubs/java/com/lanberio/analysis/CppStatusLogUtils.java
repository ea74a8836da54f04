// Stand-in for the live-class SDK's com.lanberio.analysis.CppStatusLogUtils (vendor jar): posts the native layer's status log to the data center.
package com.lanberio.analysis;

import com.lanberio.common.DBYHelper;
import com.lanberio.util.Constants;
import com.lanberio.util.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CppStatusLogUtils {
    public static void sendLog2Server(String msg) {
        try {
            JSONObject body = new JSONObject().put("client", DBYHelper.packagename)
                    .put("time", System.currentTimeMillis()).put("log", msg);
            OkhttpUtils.getInstance().postJson(Constants.DATA_CENTER_URL + "collect-log", body.toString(),
                    new OkhttpUtils.DefaultResultCallback<String>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
