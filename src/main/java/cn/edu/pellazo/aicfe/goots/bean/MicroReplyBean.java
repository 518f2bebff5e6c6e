/*
 * Models one comment or reply with its author, the user it answers, counts and dates, and nests
 * further replies through a list of the same type. Most fields are filled from snake_case JSON
 * keys through @SerializedName. openReply and replyList carry no annotation and start as false and
 * an empty ArrayList.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroReplyBean implements Serializable{

    @SerializedName("comment_id")
    private String commentId;
    @SerializedName("content")
    private String content;
    /**
     * createDate and updateDate are typed java.util.Date, so the JSON parser must turn the
     * server's date text into a Date, and text it cannot read fails the parse.
     */
    @SerializedName("create_date")
    private Date createDate;
    @SerializedName("id")
    private int id;
    @SerializedName("module")
    private String module;
    /**
     * replyCount is the number sent by the server and is set independently of replyList, so the
     * two can differ; for example, replyCount can be 5 while replyList is still empty because no
     * replies have been added to it.
     */
    @SerializedName("reply_count")
    private int replyCount;
    @SerializedName("role")
    private String role;
    @SerializedName("status")
    private int status;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_user_id")
    private String targetUserId;
    @SerializedName("target_user_name")
    private String targetUserName;
    @SerializedName("target_user_role")
    private String targetUserRole;
    @SerializedName("update_date")
    private Date updateDate;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    /**
     * openReply starts false and changes only through setOpenReply; nothing in this class reads
     * it.
     */
    private boolean openReply=false;
    /**
     * replyList starts as an empty ArrayList so callers can add to it without a null check.
     * getReplyList returns this same list, so adding to the returned list changes the bean.
     * setReplyList(null) would bring back the need for a null check.
     */
    private List<MicroReplyBean> replyList=new ArrayList<>();

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<MicroReplyBean> getReplyList() {
        return replyList;
    }

    public String getRole() {
        return role;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getTargetUserRole() {
        return targetUserRole;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isOpenReply() {
        return openReply;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOpenReply(boolean openReply) {
        this.openReply = openReply;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyList(List<MicroReplyBean> replyList) {
        this.replyList = replyList;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public void setTargetUserRole(String targetUserRole) {
        this.targetUserRole = targetUserRole;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
