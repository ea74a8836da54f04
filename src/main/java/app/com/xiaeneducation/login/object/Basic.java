/*
 * Basic app information entity: title, version, company and license strings plus a float score.
 * score starts at 1.3, so an instance on which setScore is never called reports 1.3. The string
 * fields start null. The class has only plain accessors.
 */
package app.com.xiaeneducation.login.object;

/**
 * 基础资料实体
 */
public class Basic
{
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    private float  score=1.3f;
    private String Title;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getLicense() {
        return License;
    }

    public void setLicense(String license) {
        License = license;
    }

    private String Version;
    private String Company;
    private String License;

}
