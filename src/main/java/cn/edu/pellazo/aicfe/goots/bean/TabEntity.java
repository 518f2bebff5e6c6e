/*
 * Flyco tab entry that carries only a title; both icon getters return 0, meaning no icon resource
 * is supplied.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 只有标题的 tab
 */
public class TabEntity implements CustomTabEntity {
    private String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
