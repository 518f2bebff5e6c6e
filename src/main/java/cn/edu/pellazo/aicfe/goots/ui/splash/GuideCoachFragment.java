/*
 * Second guide page, at index 1. It supplies its layout and two background colors, which the
 * transformer blends with those of its neighbour.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 引导页2：一对一辅导
 */
public class GuideCoachFragment extends BaseGuideFragment {

    @Override
    public int getPagePosition() {
        return 1;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{0xFF2EC4A9, 0xFF7FE0CE};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_coach;
    }
}
