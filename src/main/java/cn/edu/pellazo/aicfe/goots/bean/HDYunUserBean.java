/*
 * Holds one user's profile and session data in the shape Gson reads from JSON, with most fields
 * bound to a JSON key of the same name. Plain getters and setters expose every field. None of them
 * validates or converts values, so nulls pass through unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

public class HDYunUserBean {

    @SerializedName("classNo")
    private String classNo;
    @SerializedName("districtGuid")
    private String districtGuid;
    @SerializedName("districtName")
    private String districtName;
    /**
     * These two fields carry no annotation, so Gson derives their JSON keys from the field names
     * through the Gson instance's naming policy. With the default policy the keys are
     * dtsAccessToken and dtsUserId.
     */
    private String dtsAccessToken;
    private String dtsUserId;
    @SerializedName("email")
    private String email;
    @SerializedName("globalid")
    private String globalid;
    @SerializedName("gradeNo")
    private String gradeNo;
    @SerializedName("mobile")
    private String mobile;
    /**
     * Shares the key mobile with the field above. Gson skips transient fields by default, so this
     * field is never read from or written to JSON and the duplicate name causes no clash. Without
     * transient, Gson would reject the class for declaring two fields named mobile.
     */
    @SerializedName("mobile")
    private transient Object mobileX;
    @SerializedName("name")
    private String name;
    @SerializedName("platformId")
    private String platformId;
    @SerializedName("post")
    private String post;
    @SerializedName("role")
    private String role;
    @SerializedName("schoolGuid")
    private String schoolGuid;
    @SerializedName("schoolName")
    private String schoolName;
    @SerializedName("sectionName")
    private String sectionName;
    @SerializedName("sessionToken")
    private String sessionToken;
    @SerializedName("userType")
    private String userType;
    /**
     * This is a primitive, so a key that is absent or null in the JSON leaves it at 0 rather than
     * null.
     */
    @SerializedName("userTypeCode")
    private int userTypeCode;
    @SerializedName("username")
    private String username;
    @SerializedName("webdesktopUrl")
    private String webdesktopUrl;

    public String getClassNo() {
        return classNo;
    }

    public String getDistrictGuid() {
        return districtGuid;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getDtsAccessToken() {
        return dtsAccessToken;
    }

    public String getDtsUserId() {
        return dtsUserId;
    }

    public String getEmail() {
        return email;
    }

    public String getGlobalid() {
        return globalid;
    }

    public String getGradeNo() {
        return gradeNo;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns only what setMobileX stored, otherwise null, because deserialization never fills
     * this field.
     */
    public Object getMobileX() {
        return mobileX;
    }

    public String getName() {
        return name;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPost() {
        return post;
    }

    public String getRole() {
        return role;
    }

    public String getSchoolGuid() {
        return schoolGuid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Callers cannot tell a real 0 from an absent or null value in the source JSON.
     */
    public int getUserTypeCode() {
        return userTypeCode;
    }

    public String getUsername() {
        return username;
    }

    public String getWebdesktopUrl() {
        return webdesktopUrl;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public void setDistrictGuid(String districtGuid) {
        this.districtGuid = districtGuid;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setDtsAccessToken(String dtsAccessToken) {
        this.dtsAccessToken = dtsAccessToken;
    }

    public void setDtsUserId(String dtsUserId) {
        this.dtsUserId = dtsUserId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGlobalid(String globalid) {
        this.globalid = globalid;
    }

    public void setGradeNo(String gradeNo) {
        this.gradeNo = gradeNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The stored value lives in memory only. With default Gson settings it is left out of
     * serialized output.
     */
    public void setMobileX(Object mobileX) {
        this.mobileX = mobileX;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchoolGuid(String schoolGuid) {
        this.schoolGuid = schoolGuid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Sets the number Gson writes under userTypeCode when this object is serialized.
     */
    public void setUserTypeCode(int userTypeCode) {
        this.userTypeCode = userTypeCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWebdesktopUrl(String webdesktopUrl) {
        this.webdesktopUrl = webdesktopUrl;
    }
}
