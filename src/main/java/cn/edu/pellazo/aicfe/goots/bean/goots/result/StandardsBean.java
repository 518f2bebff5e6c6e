/*
 * Holds a level string and a list of quotas that are plain Strings, not QuotasBean objects; the
 * list is stored by reference as passed in.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

public class StandardsBean implements Serializable {
    private String level;
    private List<String> quotas;

    public String getLevel() {
        return level;
    }

    public List<String> getQuotas() {
        return quotas;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setQuotas(List<String> quotas) {
        this.quotas = quotas;
    }
}
