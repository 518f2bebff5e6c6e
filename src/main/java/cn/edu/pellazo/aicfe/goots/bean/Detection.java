/*
 * Holds the outcome of one network check as plain mutable fields: content, an IP string, an int
 * status, a result text and a speed kept as text. Unlike the beans beside it, it is not
 * Serializable, and nothing is validated or converted.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class Detection {
    private String content;
    private String ip;
    private int netStatus;
    private String result;
    private String speed;

    public String getContent() {
        return content;
    }

    public String getIp() {
        return ip;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public String getResult() {
        return result;
    }

    public String getSpeed() {
        return speed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
