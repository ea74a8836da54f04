/*
 * Keeps the user's settings in one object stored in shared preferences under the fixed key from
 * getPath; read loads it or a default instance, and save writes the whole object back.
 */
package app.com.xiaeneducation.XiaEn.object;

import android.content.Context;

import com.quanozo.util.HSharedPreferences;

/** 用于保存用户设置的数据集合 */
public class UserSetting {
    private long lastLoginTime;    //上一次登录时间
    private long lastInitTime;     //程序初始化时间
    private long lastFreshTime;
    private int selectLevel = 0;       //单元的默认等级
    private int permit;
    public UserSetting() {
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastInitTime() {
        return lastInitTime;
    }

    public void setLastInitTime(long lastInitTime) {
        this.lastInitTime = lastInitTime;
    }

    public long getLastFreshTime() {
        return lastFreshTime;
    }

    public void setLastFreshTime(long lastFreshTime) {
        this.lastFreshTime = lastFreshTime;
    }

    public int getSelectLevel() {
        return selectLevel;
    }

    public void setSelectLevel(int selectLevel) {
        this.selectLevel = selectLevel;
    }

    public int getPermit() {
        return permit;
    }

    public void setPermit(int permit) {
        this.permit = permit;
    }

    /** 保存对象 */
    public void save(Context ctx){
        HSharedPreferences.save(ctx,getPath(),this);
    }

    /** 从持久化存储中读对象 */
    static public UserSetting read(Context ctx){
        // Falls back to a fresh instance when nothing is stored and clamps a negative selectLevel
        // to 0, so callers never get null or a negative level; for example, a stored -2 comes back
        // as 0.
        UserSetting userSetting =  HSharedPreferences.read(ctx,getPath(),UserSetting.class);
        if(userSetting==null)
            userSetting = new UserSetting();
        if (userSetting.getSelectLevel()<0)
            userSetting.setSelectLevel(0);
        return userSetting;
    }

    /**恢复默认设置*/
    public void reset(){
        // Only the refresh time and the level are cleared; login time, init time and permit keep
        // their values, and nothing is persisted until save is called.
        this.lastFreshTime = 0;
        this.selectLevel = 0;
    }

    /**获取存储的文件路径*/
    public static String getPath(){
        return "UserSetting";
    }

}
