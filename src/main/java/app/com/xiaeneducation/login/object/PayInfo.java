/*
 * Payment-section entity with an Enabled flag and a URL. Enabled is a boxed Boolean, so it reads
 * null until it is set.
 */
package app.com.xiaeneducation.login.object;

public class PayInfo {
    public Boolean getEnabled() {
        return Enabled;
    }

    public void setEnabled(Boolean enabled) {
        Enabled = enabled;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    private  Boolean Enabled;
    private String URL;

}
