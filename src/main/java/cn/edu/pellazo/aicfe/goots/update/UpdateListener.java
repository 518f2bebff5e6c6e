/*
 * Receives the result of a version check: onNewVersion for a newer version that has a download
 * URL, onLatestVersion otherwise.
 */
package cn.edu.pellazo.aicfe.goots.update;

/**
 * 版本检查结果
 */
public abstract class UpdateListener {
    public abstract void onNewVersion(Update update);

    public abstract void onLatestVersion(Update update);
}
