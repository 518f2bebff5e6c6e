/*
 * Describes one item of the main screen's bottom navigation: a type code from the TYPE_ constants,
 * a title and icon resource id, the class to show for it, a red-point flag, and a width and
 * height. The four-argument constructor fills the display fields and leaves the red point off. The
 * two-argument constructor sets only the type and the red point, so fragment stays null and the
 * ids stay 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * 主界面底部导航栏的菜单实体类
 */

public class MainNavEntity implements Serializable {

    /**
     * The five type codes are distinct ints from 101 to 105, and getType() is meant to be compared
     * against them, so a new code must not reuse one of these values.
     */
    public static final int TYPE_ONE2ONE=101;
    public static final int TYPE_COURSE=102;
    public static final int TYPE_AI=103;
    public static final int TYPE_MINE=104;
    public static final int TYPE_FQA=105;
    /**
     * Neither constructor sets height or width, so both read 0 until their setters are called.
     */
    private int height;
    private int iconId;
    /**
     * 对应的Fragment
     */
    private Class fragment;
    /**
     * 菜单类型
     */
    private int type;
    /**
     * 标题ID
     */
    private int titleId;

    /**
     * 红点是否显示
     */
    private boolean isRedPointVisible;

    private int width;

    public Class getFragment() {
        return fragment;
    }

    public int getHeight() {
        return height;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRedPointVisible() {
        return isRedPointVisible;
    }

    public void setFragment(Class fragment) {
        this.fragment = fragment;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setRedPointVisible(boolean redPointVisible) {
        isRedPointVisible = redPointVisible;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public MainNavEntity(int type, int titleId, int iconId, Class fragment) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.fragment = fragment;
        this.type = type;
    }

    public MainNavEntity(int type,boolean redPoint){
        this.type=type;
        isRedPointVisible=redPoint;
    }
}
