/*
 * Holds the is_collection flag read from JSON as a Boolean, which stays null when the key is
 * absent, so check it for null before unboxing it into a boolean.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 作品收藏状态实体类
 */

public class MasterCollectionStatusResult implements Serializable {
    @SerializedName("is_collection")
    private Boolean isCollection;



    public Boolean isCollection() {
        return isCollection;
    }



    public void setIsCollection(Boolean isCollection) {
        this.isCollection = isCollection;
    }
}
