/*
 * Base for the guide pages. Subclasses supply a page index, background colors and a layout.
 * onCreateView inflates the layout and puts the index on the root view.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 引导页基类：页码和页面背景色供 PageScaleTransformer 渐变使用
 */
public abstract class BaseGuideFragment extends Fragment {

    public abstract int getPagePosition();

    public abstract int[] getPageColors();

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Stored as an Integer tag. PageScaleTransformer blends colors only for views that carry
        // such a tag.
        view.setTag(getPagePosition());
        return view;
    }
}
