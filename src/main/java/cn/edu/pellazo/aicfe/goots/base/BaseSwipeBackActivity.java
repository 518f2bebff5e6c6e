/*
 * Base activity that keeps itself as both activity and context for subclasses, set once
 * super.onCreate has run; swipe-back support is reported as on.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 支持滑动返回的Activity基类(滑动返回由SwipeBackHelper的生命周期回调处理)
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    protected Activity activity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use these fields only after their own call to super.onCreate.
        activity = this;
        context = this;
    }

    /**
     * 是否支持滑动返回
     */
    public boolean isSupportSwipeBack() {
        return true;
    }
}
