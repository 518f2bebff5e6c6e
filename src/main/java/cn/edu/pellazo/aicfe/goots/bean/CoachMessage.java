/*
 * Coaching message record holding the session id, sender and user ids, text, display name, role,
 * drawing id and page. It also carries the same rotation, scale and translation values as
 * CoachImageOperation, a permission flag and an announce flag. Field initializers set platform to
 * "Android", im_type to "1", scale to 1.0 and time_stamp to the server time at construction.
 * setType fills in default text from MessageTextUtils when no message has been set, so the order
 * of setMessage and setType decides the final text.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.MessageTextUtils;

/**
 * 辅导信息实体对象类
 */

public class CoachMessage {

    //辅导ID
    private int conference_id;
    //消息类型
    private int type;
    //发信息的平台
    private String platform = "Android";
    //用户ID
    private String userid;
    //发送方ID
    private String fromid;
    //信息内容
    private String message;
    private String im_type = "1";
    //消息发送时间
    private long time_stamp = AppPreferences.getInstance().getServerTime();
    //用户显示名称
    private String name;
    //用户角色
    private String role;
    //画板ID
    private String drawing_id;
    //画板当前页码
    private int page;
    //旋转角度
    private int degree;
    //缩放系数
    private double scale = 1.0;
    //x轴平移
    private double translateX;
    //y轴平移
    private double translateY;
    //是否允许画图
    private int permit;
    private int is_announce;

    public int getConference_id() {
        return conference_id;
    }

    public int getDegree() {
        return degree;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public String getFromid() {
        return fromid;
    }

    public String getIm_type() {
        return im_type;
    }

    public int getIs_announce() {
        return is_announce;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public int getPermit() {
        return permit;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRole() {
        return role;
    }

    public double getScale() {
        return scale;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public int getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public void setConference_id(int conference_id) {
        this.conference_id = conference_id;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setIm_type(String im_type) {
        this.im_type = im_type;
    }

    public void setIs_announce(int is_announce) {
        this.is_announce = is_announce;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPermit(int permit) {
        this.permit = permit;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
    }

    /**
     * Order matters. If setMessage ran first with non-empty text, that text stays; otherwise
     * message takes MessageTextUtils.getMessageText(type). For example, setType(3) followed by
     * setType(5) keeps the text chosen for 3 if that text was non-empty, and a later setMessage
     * still replaces it.
     */
    public void setType(int type) {
        this.type = type;
        //消息为空时按类型填入默认文本
        if (TextUtils.isEmpty(this.message)) {
            this.message = MessageTextUtils.getMessageText(type);
        }
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Lists most fields but leaves out conference_id, platform, time_stamp and is_announce, so two
     * messages can print alike while differing in those fields.
     */
    @Override
    public String toString() {
        return "CoachMessage{" +
                "type=" + type +
                ", userid='" + userid + '\'' +
                ", fromid='" + fromid + '\'' +
                ", message='" + message + '\'' +
                ", im_type='" + im_type + '\'' +
                ", name='" + name + '\'' +
                ", role='" + role + '\'' +
                ", drawing_id='" + drawing_id + '\'' +
                ", page=" + page +
                ", degree=" + degree +
                ", scale=" + scale +
                ", translateX=" + translateX +
                ", translateY=" + translateY +
                ", permit=" + permit +
                '}';
    }
}
