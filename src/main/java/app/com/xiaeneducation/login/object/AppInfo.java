/*
 * App settings from the init data: a cover image, an API base URL and a nested Basic record. The
 * class has only plain getters and setters and no logic.
 */
package app.com.xiaeneducation.login.object;

public class AppInfo {
    private  String CoverImage;

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getAPI_BASE_URL() {
        return API_BASE_URL;
    }

    public void setAPI_BASE_URL(String API_BASE_URL) {
        this.API_BASE_URL = API_BASE_URL;
    }

    private  String API_BASE_URL;
    private Basic Basic;

    public Basic getBasic() {
        return Basic;
    }

    public void setBasic(Basic basic) {
        Basic = basic;
    }
}
