/*
 * Describes one live-stream channel: an id (cid), a name, a long ctime, one push address and three
 * pull addresses for HLS, HTTP and RTMP playback. Every accessor reads or writes one field through
 * this, with no validation of the addresses.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LiveChannel implements Serializable {
    private String cid;
    /**
     * Stored as a long, so values past 2147483647 fit without overflow.
     */
    private long ctime;
    /**
     * The three pull URLs are independent strings. Setting one does not fill or check the others.
     */
    private String hlsPullUrl;
    private String httpPullUrl;
    private String name;
    private String pushUrl;
    private String rtmpPullUrl;


    public String getCid() {
        return this.cid;
    }

    public long getCtime() {
        return this.ctime;
    }

    public String getHlsPullUrl() {
        return this.hlsPullUrl;
    }

    public String getHttpPullUrl() {
        return this.httpPullUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getPushUrl() {
        return this.pushUrl;
    }

    public String getRtmpPullUrl() {
        return this.rtmpPullUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setHlsPullUrl(String hlsPullUrl) {
        this.hlsPullUrl = hlsPullUrl;
    }

    public void setHttpPullUrl(String httpPullUrl) {
        this.httpPullUrl = httpPullUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }
}
