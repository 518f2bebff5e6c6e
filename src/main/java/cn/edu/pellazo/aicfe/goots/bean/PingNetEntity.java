/*
 * Ping job holder. ip, count and timeout are fixed by the constructor. pingTime and netStatus are
 * filled in later through setters, and netStatus stays 0 until it is set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * ping 一个地址的参数和结果
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int timeout;
    /**
     * The caller's buffer is kept by reference, so text appended through either reference is seen
     * by both.
     */
    private StringBuffer resultBuffer;
    private String pingTime;
    private int netStatus;

    public PingNetEntity(String ip, int pingCount, int timeout, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.timeout = timeout;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public int getPingCount() {
        return pingCount;
    }

    public String getPingTime() {
        return pingTime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
