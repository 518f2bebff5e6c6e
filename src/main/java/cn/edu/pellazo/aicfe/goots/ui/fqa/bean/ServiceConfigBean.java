/*
 * Carries an access token and one property value for service configuration, each mapped to a
 * snake_case JSON key by both Jackson and Gson annotations.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述 service config bean
 */
public class ServiceConfigBean implements Serializable {
    /**
     * The annotations store this camelCase field under the key access_token for both libraries.
     */
    @JsonProperty("access_token")
    @SerializedName("access_token")
    private String accessToken;
    /**
     * The field keeps its snake_case name, while its accessors are getPropertyValue and
     * setPropertyValue; the annotations on the field name the key property_value.
     */
    @JsonProperty("property_value")
    @SerializedName("property_value")
    private String property_value;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPropertyValue() {
        return property_value;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPropertyValue(String propertyValue) {
        this.property_value = propertyValue;
    }
}
