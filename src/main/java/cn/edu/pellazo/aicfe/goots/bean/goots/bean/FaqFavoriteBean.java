/*
 * Holds a favorite FAQ list response: a list of FaqFavoriteItemBean items and a total count,
 * stored and returned without checks.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;

import java.io.Serializable;
import java.util.List;

public class FaqFavoriteBean implements Serializable{
    private List<FaqFavoriteItemBean> items;
    /**
     * items : [{"asset":{"id":"5390fc80bada45bf88382475ec74cc8c","poster":null,"preview":"488140a2s.jpg"},"course":{"course_type":"base","subject":"art"},"education":{"level":"junior","stage":"junior"},"id":"6469b63acca04b2794e513fa6a5a97cd","publish_time":"2017-10-16 17:48","title":"做得很好","type":"img"}]
     * total : 1
     */

    private int total;

    public List<FaqFavoriteItemBean> getItems() {
        return items;
    }

    /**
     * Total comes from the response and is not tied to items.size(). Items stays null until set.
     */
    public int getTotal() {
        return total;
    }

    public void setItems(List<FaqFavoriteItemBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
