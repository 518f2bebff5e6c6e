/*
 * Mutable image transform made of a rotation in degrees, a scale factor and x/y translation.
 * Degree 0, scale 1.0 and zero translation form the untransformed state, which isNoOperation tests
 * for and reset restores.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 辅导图片操作情况Java类
 */

public class CoachImageOperation {
    //记录旋转角度
    private int degree;
    //缩放系数
    private double scale = 1.0;
    //x轴平移
    private double translateX;
    //y轴平移
    private double translateY;

    public CoachImageOperation() {
    }

    /**
     * Private, so the only way in is setOperation(null).
     */
    private void reset() {
        this.degree = 0;
        this.scale = 1.0;
        this.translateX = 0.0;
        this.translateY = 0.0;
    }

    public int getDegree() {
        return degree;
    }

    public double getScale() {
        return scale;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    /**
     * Compares doubles exactly, so a scale of 0.9999999 or a translation of 1e-9 counts as an
     * operation.
     */
    public boolean isNoOperation() {
        return degree == 0 && scale == 1.0 && translateX == 0.0 && translateY == 0.0;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * Copies all four values from the given object; a null argument resets this one to the
     * untransformed state instead.
     */
    public void setOperation(CoachImageOperation operation) {
        if (operation == null) {
            reset();
            return;
        }
        this.degree = operation.degree;
        this.scale = operation.scale;
        this.translateX = operation.translateX;
        this.translateY = operation.translateY;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
    }

    /**
     * Copy constructor. With null it returns early, and the field initializers already give degree
     * 0, scale 1.0 and zero translation, the same state reset produces.
     */
    public CoachImageOperation(CoachImageOperation operation) {
        if (operation == null) return;
        this.degree = operation.degree;
        this.scale = operation.scale;
        this.translateX = operation.translateX;
        this.translateY = operation.translateY;
    }
}
