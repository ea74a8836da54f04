/*
 * Holds the status and error message shared by server JSON replies, and caches a reply's raw text
 * in a file keyed by the class's simple name. saveCash writes the text, read(Context, Class) reads
 * it back through getText and parses it with HJsonHelper, and clearCash deletes it. All three find
 * the file through Share.getDayCashFile with the same simple-name key. handSuccess turns a parsed
 * reply into true or false and shows the user a Toast when the result is false.
 */
package app.com.xiaeneducation.XiaEn.object;

import android.content.Context;
import android.widget.Toast;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.quanozo.util.FileReader;
import com.quanozo.util.FileTools;
import com.quanozo.util.HJsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class ResultJson implements Serializable {
    /**
     * Only this exact value counts as success in handSuccess; any other status, including null, is
     * treated as failure.
     */
    public final static String status_succ = "success";
    public final static String status_error = "error";
    protected String status;
    protected String errmsg;

    /**
     * 成功失败状态 success/error
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 错误原因
     */
    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * 清除ResultJson缓存
     */
    static public void clearCash(Context context, Class<?> jsonClass){
        String cashPath = Share.getDayCashFile(context, jsonClass.getSimpleName()).getAbsolutePath();
        FileTools.deleteFile(cashPath);
    }

    /**
     * 将ResultJson缓存到本地
     */
    public void saveCash(Context context, String jsonString){
        // getClass() gives the runtime subclass, so a subclass saves under its own simple name,
        // the same key that read(context, thatClass) and clearCash(context, thatClass) use.
        File cashText = Share.getDayCashFile(context, getClass().getSimpleName());
        FileTools.writeToFile(jsonString.getBytes(),cashText);
    }

    /**
     * 获取缓存到本地的ResultJson文本
     */
    static public String getText(Context context, String fileName) throws IOException {
        File cashFile = Share.getDayCashFile(context,fileName);
        // A missing cache file makes this constructor throw FileNotFoundException, an IOException
        // that read(Context, Class) catches.
        FileInputStream inStream = new FileInputStream(cashFile);
        String jsonText = FileReader.readInStream(inStream);
        inStream.close();
        return jsonText;
    }

    static public  <T> T read(String jsonString, Class<T> clazz){
        Share.Log("jsonText",jsonString);
        return HJsonHelper.parseObject(jsonString,clazz);
    }

    /**
     * Returns null when the cache file is missing or unreadable or getText yields null; otherwise
     * returns the parsed object.
     */
    static public <T> T read(Context context, Class<T> clazz) {
        try {
            String json = getText(context,clazz.getSimpleName());
            if (json!=null)
            {
                Share.Log("JSON",json);
                return read(json,clazz);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断ReslutJson是否成功,并提示错误
     */
    static public boolean handSuccess(Context context, ResultJson resultJson){
        // A null reply is reported as a connection error using R.string.conn_err, and the method
        // returns false.
        if ( resultJson == null ) {
            Toast.makeText(context, context.getString(R.string.conn_err), Toast.LENGTH_LONG).show();
        }else {
            if (status_succ.equals(resultJson.getStatus()))
                return true;
            else// 错误信息提醒
                Toast.makeText(context, resultJson.getErrmsg(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
