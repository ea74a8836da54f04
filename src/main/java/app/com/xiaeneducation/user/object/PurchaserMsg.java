package app.com.xiaeneducation.user.object;

/** 购买激活码的购买人信息 */
public class PurchaserMsg {
    private String purchaser;
    private String phone;
    private String address;
    private String id;  //课程id

    public String getPurchaser() { return purchaser; }
    public void setPurchaser(String purchaser) { this.purchaser = purchaser; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
