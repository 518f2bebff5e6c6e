/*
 * Holds session id, access URL and destination path strings for an upload as plain properties.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 上传session 信息
 */
public class AttachSessionInfo implements Serializable {
    /**
     * AttachUploadInfo.getAttachUploadInfo sets access_url and dist_path but leaves session_id
     * null.
     */
    private String session_id;
    private String access_url;
    private String dist_path;

    public String getAccess_url() {
        return access_url;
    }

    public String getDist_path() {
        return dist_path;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }

    public void setDist_path(String dist_path) {
        this.dist_path = dist_path;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}
