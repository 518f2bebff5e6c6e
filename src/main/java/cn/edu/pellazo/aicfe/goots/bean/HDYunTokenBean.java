/*
 * Reads the access_token key into accessToken; no other value is kept.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 平台 OAuth token
 */
public class HDYunTokenBean {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
