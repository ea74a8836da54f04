/*
 * User profile stored on the device under one preferences key. read loads the saved object, or a
 * blank one, and also keeps the application context in a static field. getAESPhone needs that
 * context to fetch the secret key, so read must have run before it. The birthday is split into
 * year, month and day on demand. The avatar file sits in a folder named after the phone number.
 */
package app.com.xiaeneducation.login.object;

import android.content.Context;
import android.graphics.Bitmap;

import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.XiaEnAESUitl;

import com.quanozo.util.BitmapTools;
import com.quanozo.util.HSharedPreferences;
import com.quanozo.util.encryption.Base64Encoder;

import java.io.File;

/** 用户信息，登录接口返回并保存在本地 */
public class UserInfo {
    /**
     * Set only by read, so it stays null until read has run once in the process.
     */
    private static Context appContext;
    private String phone;
    private String name;
    private String birthday;    //yyyy-MM-dd
    private boolean isNew;
    private String score;
    private String ranking;
    private String avatarUrl;

    public UserInfo() {
    }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public boolean isNew() { return isNew; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getRanking() { return ranking; }
    public void setRanking(String ranking) { this.ranking = ranking; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    public int getbYear() { return birthdayPart(0); }
    public int getbMonth() { return birthdayPart(1); }
    public int getbDay() { return birthdayPart(2); }

    /** 生日的年、月、日，无法解析时为0 */
    private int birthdayPart(int i) {
        try {
            // Example: "2015-06-09" gives 2015, 6 and 9. A null birthday, a missing part or
            // non-numeric text all land in the catch and return 0.
            return Integer.parseInt(birthday.split("-")[i].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Auth头：Base64(IV+AES(phone))，密钥为初始化信息的Security.SecretKey */
    public String getAESPhone() {
        try {
            // Any exception from the key lookup or the encryption is printed, and the method
            // returns null in place of a header value.
            String key = Share.getAppInitJson(appContext).getSecurity().getSecretKey();
            return Base64Encoder.encode(XiaEnAESUitl.encryptBase64EncodedWithManagedIV(phone, key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 本地头像文件，位于用户目录下 */
    public String getHeadPath(Context context) {
        // phone + "" turns a null phone into a folder literally named "null" rather than throwing.
        return new File(new File(context.getFilesDir(), phone + ""), "head.jpg").getAbsolutePath();
    }

    public Bitmap readHeadBitmap(Context context) {
        return BitmapTools.decodeBitmapFromPath(getHeadPath(context), 0, 0);
    }

    /** 保存对象 */
    public void save(Context ctx) {
        HSharedPreferences.save(ctx, getPath(), this);
    }

    /** 从持久化存储中读对象，未保存时返回空对象 */
    static public UserInfo read(Context ctx) {
        appContext = ctx.getApplicationContext();
        // When nothing was saved, a fresh UserInfo with empty fields comes back, so callers never
        // receive null.
        UserInfo userInfo = HSharedPreferences.read(ctx, getPath(), UserInfo.class);
        return userInfo == null ? new UserInfo() : userInfo;
    }

    public static String getPath() {
        return "UserInfo";
    }
}
