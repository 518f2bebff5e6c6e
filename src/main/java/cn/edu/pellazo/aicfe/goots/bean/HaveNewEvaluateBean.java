/*
 * Wraps one serializable flag read from the have_new_evaluate key; the field starts false, so it
 * stays false when that key is absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HaveNewEvaluateBean implements Serializable {
    @SerializedName("have_new_evaluate")
    private boolean haveNewEvaluate = false;

    public boolean isHaveNewEvaluate() {
        return haveNewEvaluate;
    }

    public void setHaveNewEvaluate(boolean haveNewEvaluate) {
        this.haveNewEvaluate = haveNewEvaluate;
    }
}
