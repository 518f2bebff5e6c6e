/*
 * Waiting overlay showing a teacher's name and picture with a cancel button. It inflates its
 * layout into itself and keeps the child views it needs. setData fills in the name and loads the
 * picture with Glide, and setCancelListener hands cancel clicks to the caller.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;

import com.bumptech.glide.Glide;

/**
 * 呼叫辅导老师时的等待界面：老师头像、姓名和取消按钮(R.id.tv_wait_close)
 */
public class CallingWaitView extends FrameLayout {
    private ImageView headImage;
    private TextView nameView;
    private TextView cancelView;

    public CallingWaitView(Context context) {
        this(context, null);
    }

    public CallingWaitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallingWaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this FrameLayout puts the layout's views directly under it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_calling_wait, this, true);
        headImage = findViewById(R.id.iv_wait_head);
        nameView = findViewById(R.id.tv_wait_name);
        cancelView = findViewById(R.id.tv_wait_close);
        // A clickable overlay consumes touches, so views lying underneath do not react while it is
        // shown.
        setClickable(true);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setData(GuideTeacherInfo teacherInfo) {
        nameView.setText(teacherInfo.getReal_name());
        // The stored icon path goes through UrlUtils.getImageUrl before loading, and Glide ties
        // the request to this view's context.
        Glide.with(getContext()).load(UrlUtils.getImageUrl(teacherInfo.getIco_url())).into(headImage);
    }
}
