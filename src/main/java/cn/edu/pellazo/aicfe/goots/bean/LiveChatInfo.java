/*
 * Represents one chat message in an interactive lesson, with sender details, a parent_id, a
 * bulletin flag and a nested chats list of the same type. There are two notions of sameness.
 * equals and hashCode look only at id and lesson_id, so that pair acts as the key in hash sets and
 * maps. same ignores id and compares content instead.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @/互动课每条聊天信息
 */

public class LiveChatInfo implements Serializable {

    private List<LiveChatInfo> chats;
    private String createtime;//创建时间
    private String drawing_id;//画板id
    private int id;
    /**
     * Accessed through isBulletin and setBulletin, whose names drop the is_ prefix.
     */
    private boolean is_bulletin;
    private int lesson_id;
    private String message;//聊天记录
    private String name;
    private int parent_id;
    private String role;
    private UserBean user;
    private String user_id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveChatInfo)) return false;

        LiveChatInfo that = (LiveChatInfo) o;

        // Only id and lesson_id decide equality. Two messages with different text but the same
        // pair count as equal, while a message and a copy with a changed id do not.
        if (id != that.id) return false;
        return lesson_id == that.lesson_id;

    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals uses, so equal objects always get equal hashes.
        // For id 5 and lesson_id 12, the result is 31 * 5 + 12 = 167.
        int result = id;
        result = 31 * result + lesson_id;
        return result;
    }

    public boolean isBulletin() {
        return is_bulletin;
    }

    public void setBulletin(boolean bulletin) {
        is_bulletin = bulletin;
    }

    /**
     * 按课程、内容、发送者名称和角色判断是否为同一条消息
     */
    public boolean same(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveChatInfo)) return false;

        LiveChatInfo that = (LiveChatInfo) o;

        if (lesson_id != that.lesson_id) return false;
        // TextUtils.equals treats two nulls as equal, so messages with no text and a matching
        // lesson, name and role count as the same.
        if (!TextUtils.equals(message, that.message)) return false;
        if (!TextUtils.equals(name, that.name)) return false;
        return TextUtils.equals(role, that.role);

    }

    public List<LiveChatInfo> getChats() {
        return chats;
    }

    public void setChats(List<LiveChatInfo> chats) {
        this.chats = chats;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(int lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getRole() {
        return role;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
