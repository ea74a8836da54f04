/*
 * Buyer details for buying an activation code: name, phone, address and the course id, with
 * setters only.
 */
package app.com.xiaeneducation.user.object;

/** 购买激活码的购买人信息 */
public class PurchaserMsg {
    private String purchaser;
    private String phone;
    private String address;
    private String id;  //课程id

    public void setPurchaser(String purchaser) { this.purchaser = purchaser; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setAddress(String address) { this.address = address; }
    public void setId(String id) { this.id = id; }
}
