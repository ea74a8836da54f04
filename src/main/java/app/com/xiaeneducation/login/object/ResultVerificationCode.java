/*
 * SMS code reply. isSucc is true only for the exact, case-sensitive status "Success", and false
 * when the status is null.
 */
package app.com.xiaeneducation.login.object;

/** 短信网关发送验证码的返回 */
public class ResultVerificationCode {
    private String returnstatus;

    public String getReturnstatus() { return returnstatus; }
    public void setReturnstatus(String returnstatus) { this.returnstatus = returnstatus; }

    public boolean isSucc() {
        return "Success".equals(returnstatus);
    }
}
