/*
 * Update-task entity with Cycle and Url, both kept as strings. It has plain accessors, and nothing
 * here parses the cycle value.
 */
package app.com.xiaeneducation.login.object;

/**
 * 更新实体
 */

public class UpdateJob {
    public String getCycle() {
        return Cycle;
    }

    public void setCycle(String cycle) {
        Cycle = cycle;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    private String  Cycle;
    private String Url;
}
