/*
 * Holds the latest-version data returned by the version check. getForced substitutes "0" when the
 * field is absent, so a missing flag reads as an optional update.
 */
package cn.edu.pellazo.aicfe.goots.update;

/**
 * common/checkversion 返回的最新版本信息
 */
public class Update {
    /**
     * UpdateManager compares this with the installed version code to decide whether an update is
     * newer.
     */
    private int versionCode;
    private String versionName;
    private String url;
    private String forced;          // "0" 可选更新，其他为强制更新
    private String updateTime;
    private String updateContent;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getForced() {
        return forced == null ? "0" : forced;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
