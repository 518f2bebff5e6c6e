/*
 * Last guide page, at index 2. Besides its layout and colors, it exposes a listener that the host
 * sets to react to the start button in its layout. The click handler is attached in onViewCreated
 * and reads the field only when clicked, so the listener can be set before or after the view
 * exists.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.os.Bundle;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 引导页3：更多辅导功能，“立即体验”结束引导
 */
public class GuideCoachMoreFragment extends BaseGuideFragment {

    /**
     * May stay null, in which case clicks on the start button do nothing.
     */
    private StartExperienceListener startExperienceListener;

    public interface StartExperienceListener {
        void onStartExperience();
    }

    public void setStartExperienceListener(StartExperienceListener listener) {
        this.startExperienceListener = listener;
    }

    @Override
    public int getPagePosition() {
        return 2;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{0xFFFF9F43, 0xFFFFC98E};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_coach_more;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_start_experience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startExperienceListener != null) {
                    startExperienceListener.onStartExperience();
                }
            }
        });
    }
}
