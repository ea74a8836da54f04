/*
 * Root entity of the API init data, grouping the update, app, message, security and payment
 * sections. Static helpers parse it from text or from a cached file, and saveCash writes that
 * cache. saveCash and read(Context) both name the file after the class's simple name under
 * Share.getBaseDataPath, so text saved by an AppInitJson is what read(Context) later loads.
 * Parsing returns null instead of throwing when the text is not valid JSON or the file cannot be
 * read.
 */
package app.com.xiaeneducation.login.object;

import android.content.Context;

import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;

import com.quanozo.util.FileReader;
import com.quanozo.util.FileTools;
import com.quanozo.util.JSONHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api初始化资料实体
 */
public class AppInitJson extends ResultJson {
    private InitInfo InitInfo;
    private AppInfo  AppInfo;
    private MsgInfo MsgInfo;
    private Security Security;

    private  PayInfo PayInfo;

    public PayInfo getPayInfo() {
        return PayInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        PayInfo = payInfo;
    }

    /**
     * 获取appinfo
     */
    public AppInfo getAppInfo() {
        return AppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        AppInfo = appInfo;
    }

    /**
     * 获取更新
     */
    public InitInfo getInitInfo() {
        return InitInfo;
    }

    public void setInitInfo(InitInfo initInfo) {
        InitInfo = initInfo;
    }

    public MsgInfo getMsgInfo() {
        return MsgInfo;
    }

    public void setMsgInfo(MsgInfo msgInfo) {
        MsgInfo = msgInfo;
    }

    public Security getSecurity() {
        return Security;
    }

    public void setSecurity(Security security) {
        Security = security;
    }

    /**
     * Returns null for malformed text, because the org.json check throws JSONException before
     * JSONHelper is reached.
     */
    public static AppInitJson read(Context context, String jsonText) {
        AppInitJson o = null;
        try {
            // 先校验是否为合法JSON
            new JSONObject(jsonText);
            o = JSONHelper.parseObject(jsonText, AppInitJson.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Loads the cached copy. A missing or unreadable file is caught as IOException and gives null.
     */
    public static AppInitJson read(Context context) {
        try {
            String jsonText = getText(context, AppInitJson.class.getSimpleName());
            if (jsonText != null) {
                return read(context, jsonText);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole file as text. A missing file raises IOException to the caller, which picks
     * the fallback.
     */
    public static String getText(Context context, String fileName) throws IOException {
        File file = Share.getBaseDataPath(context, fileName);
        FileInputStream inputStream = new FileInputStream(file);
        String result=FileReader.readInStream(inputStream);
        inputStream.close();
        return result;
    }

    /**
     * Stores the raw text under this class's simple name, the same name that read(Context) opens.
     */
    @Override
    public void saveCash(Context context, String text) {
        File file = Share.getBaseDataPath(context, this.getClass().getSimpleName());
        FileTools.writeToFile(text.getBytes(), file);
    }

}
