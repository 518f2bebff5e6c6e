/*
 * First guide page, at index 0. It supplies its layout and two background colors, which the
 * transformer blends toward the colors of index 1 while swiping.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 引导页1：名师推荐
 */
public class GuideRecommendFragment extends BaseGuideFragment {

    @Override
    public int getPagePosition() {
        return 0;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{0xFF4F8EF7, 0xFF8BB8FF};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_recommend;
    }
}
