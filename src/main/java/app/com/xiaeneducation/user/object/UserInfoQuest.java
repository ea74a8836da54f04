package app.com.xiaeneducation.user.object;

/** 修改用户资料请求 */
public class UserInfoQuest {
    private String name;
    private String birthday;
    private String phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
