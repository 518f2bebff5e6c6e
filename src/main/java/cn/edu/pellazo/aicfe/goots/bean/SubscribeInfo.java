/*
 * Holds a subscription's id and its start and end values as longs. Nothing here checks that
 * end_date comes after start_date.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class SubscribeInfo implements Serializable {

    private long end_date;

    private String id;

    private long start_date;

    public long getEnd_date() {
        return end_date;
    }

    public String getId() {
        return id;
    }

    public long getStart_date() {
        return start_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }
}
