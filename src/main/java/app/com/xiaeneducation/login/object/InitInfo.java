/*
 * Update-section entity that wraps one UpdateJob, with a plain getter and setter.
 */
package app.com.xiaeneducation.login.object;

/**
 * 初始化更新实体
 */
public class InitInfo {
    private UpdateJob UpdateJob;

    public UpdateJob getUpdateJob() {
        return UpdateJob;
    }

    public void setUpdateJob(UpdateJob updateJob) {
        UpdateJob = updateJob;
    }
}
