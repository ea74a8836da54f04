/*
 * Serializable data holder for one book entry: name, intro, id, units, image URL, activation flag,
 * ages, expiry, today time and teacher data, filled through setters or the two constructors. The
 * teacher setter keeps the raw string and also parses it as a JSON object into a string map, so
 * the two teacher fields match only when set through setTeacher. A static helper turns a URL into
 * a file under the app's base data path, named by the URL's last path segment.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;

import app.com.xiaeneducation.Share;

import com.quanozo.util.HJsonHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Book implements Serializable {

    private String name;
    private String intro;
    private String rid;
    private ArrayList<Object> units;

    private String imgUrl;

    private boolean actived;//是否已激活，true 已激活

    /**
     * Plain strings with no parsing; each getter returns whatever was last set, or null before
     * that.
     */
    private String ages,teacher,expireAt,todayTime;
    private Map<String,String> teacherMap;//教师
    
    public Map<String, String> getTeacherMap() {  
        return teacherMap;
    }

    public void setTeacherMap(Map<String, String> teacherMap) {
        this.teacherMap=teacherMap;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        // The raw string is stored before parsing, so text that is not a JSON object is still kept
        // here while teacherMap keeps its old value, because the JSONException is swallowed.
        this.teacher = teacher;
        JSONObject jsonObject= null;
        try {
            jsonObject = new JSONObject(teacher);
            teacherMap= HJsonHelper.parseMap(jsonObject,String.class);
        } catch (JSONException e) {
        }
    }


    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public ArrayList<Object> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Object> units) {
        this.units = units;
    }

    public String getTodayTime() {
        return todayTime;
    }

    public void setTodayTime(String todayTime) {
        this.todayTime = todayTime;
    }

    /**
     * Sets only these three fields; units, teacher data and the other strings stay null, and
     * imgUrl reads back as an empty string through its getter.
     */
    public Book(String name, String intro, boolean actived) {
        this.name = name;
        this.intro = intro;
        this.actived = actived;
    }

    public Book(){}

    public String getImgUrl() {
        // A null URL is replaced by an empty string and stored, so this getter never returns null
        // and changes the field on first read.
        if (imgUrl==null)
            imgUrl="";
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public static File getTeacherPath(String url, Context context) {
        // The last piece after splitting on '/' names the file, e.g. "a/b/t.png" gives "t.png" and
        // "a/b/" gives "b", because split drops trailing empty pieces; a URL with no '/' is used
        // whole.
        String [] paths=url.split("/");
        return Share.getBaseDataPath(context,paths[paths.length-1]);
    }
}
