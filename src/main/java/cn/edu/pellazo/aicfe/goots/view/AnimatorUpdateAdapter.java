/*
 * Empty ValueAnimator update listener, so a subclass overrides onAnimationUpdate only when it
 * needs it.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.animation.ValueAnimator;

/**
 * 属性动画更新监听器的空实现
 */
class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
