/*
 * Groups time slots under one date and weekday. The slot list is held by reference and is null
 * until set or read in; weekday is 0 until then.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按日期分组的可预约时间段
 */
public class AppointmentCoachWeekdayBean implements Serializable {
    private String date;
    private int weekday;
    private List<AppointmentBean> subscribeRangeList;

    public String getDate() {
        return date;
    }

    public List<AppointmentBean> getSubscribeRangeList() {
        return subscribeRangeList;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubscribeRangeList(List<AppointmentBean> subscribeRangeList) {
        this.subscribeRangeList = subscribeRangeList;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }
}
