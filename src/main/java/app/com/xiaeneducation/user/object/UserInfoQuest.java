/*
 * Profile update request: name, birthday and phone, set through setters with no getters.
 */
package app.com.xiaeneducation.user.object;

/** 修改用户资料请求 */
public class UserInfoQuest {
    private String name;
    private String birthday;
    private String phone;

    public void setName(String name) { this.name = name; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public void setPhone(String phone) { this.phone = phone; }
}
