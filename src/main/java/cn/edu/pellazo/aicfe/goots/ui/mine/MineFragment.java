/*
 * The "Mine" tab, showing a profile header above a fixed list of ten menu entries. initData builds
 * the menu before initView hands it to MineAdapter. The entry types 1 to 10 are exactly the cases
 * onItemClick switches on. onResume refreshes the header from AppPreferences each time the tab
 * comes back, so profile changes made elsewhere show up. Entry 10 switches between the two class
 * modes by restarting SplashActivity and finishing the host activity.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.adapter.MineAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentHistoryActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyFollowTeacherActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”页签
 */
public class MineFragment extends BaseFragment implements MineAdapter.OnMineItemClickListener, View.OnClickListener {
    private XRecyclerView recyclerView;
    private MineAdapter adapter;
    /**
     * Filled once in initData and shared with the adapter; it must be filled before initView
     * creates the adapter.
     */
    private List<NameValue> menuItems = new ArrayList<>();
    private ImageView headImage;
    private TextView nameText;
    private View newMessageView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Read once here, so the label of entry 10 reflects the mode at the time the menu was
        // built.
        boolean isDouble = AppPreferences.getInstance().getBoolean("current_mode_is_double");
        menuItems.add(new NameValue("我的辅导", 1, false, R.mipmap.mine_icon_1dui1, false, true));
        menuItems.add(new NameValue("我的预约", 2, false, R.mipmap.mine_icon_1dui1, false, true));
        menuItems.add(new NameValue("我关注的老师", 3, false, R.mipmap.mine_icon_1dui1, true, true));
        menuItems.add(new NameValue("我的报名", 4, false, R.mipmap.mine_icon_hudong, false, true));
        menuItems.add(new NameValue("观看历史", 5, false, R.mipmap.mine_icon_hudong, false, true));
        menuItems.add(new NameValue("我的收藏", 6, false, R.mipmap.mine_icon_hudong, false, true));
        menuItems.add(new NameValue("我的下载", 7, false, R.mipmap.mine_icon_download, true, true));
        menuItems.add(new NameValue("意见反馈", 8, false, R.mipmap.mine_icon_change, false, true));
        menuItems.add(new NameValue("网络检测", 9, false, R.mipmap.mine_icon_change, true, true));
        // The label names the mode that the user will switch to, which is the opposite of the
        // current one.
        menuItems.add(new NameValue(isDouble ? "切换至同校辅导" : "切换至双师课堂", 10, false, R.mipmap.mine_icon_change, true, true));
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The header is inflated without a parent, so its layout params are set by hand before it
        // is added.
        View headerView = getLayoutInflater().inflate(R.layout.fragment_header_mine, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Pads the header's ll_header view for the status bar, so content is not drawn under it.
        ScreenUtils.setViewStatusBarPadding(getContext(), headerView, R.id.ll_header);
        headImage = headerView.findViewById(R.id.iv_head_image);
        nameText = headerView.findViewById(R.id.tv_name);
        newMessageView = headerView.findViewById(R.id.tv_new_message);
        headImage.setOnClickListener(this);
        headerView.findViewById(R.id.iv_arrow).setOnClickListener(this);
        headerView.findViewById(R.id.iv_setting).setOnClickListener(this);
        headerView.findViewById(R.id.iv_message).setOnClickListener(this);
        // Added as an XRecyclerView header, so it sits above the menu rows without being one of
        // them.
        recyclerView.addHeaderView(headerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The menu is static, so pull-to-refresh and load-more are both turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new MineAdapter(getContext(), menuItems);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default avatar depends on the stored sex: the woman icon only for "女", and the man
        // icon for any other value, including none.
        int imageResource = "女".equals(AppPreferences.getInstance().getSex()) ? R.mipmap.icon_head_portrait_woman
                : R.mipmap.icon_head_portrait_man;
        ImageLoader.getInstance().loadImage(getContext(), UrlUtils.getImageUrl(AppPreferences.getInstance().getHeadImg()), imageResource, headImage);
        nameText.setText(AppPreferences.getInstance().getRealName());
        // The new-message marker shows only while the stored count is above zero.
        newMessageView.setVisibility(AppPreferences.getInstance().getMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting) {
            ActivityNavigator.startActivity(getActivity(), SettingActivity.class);
        } else if (id == R.id.iv_message) {
            MyCoachActivity.start(getActivity(), false);
        } else {
            ActivityNavigator.startActivity(getActivity(), PersonDetailActivity.class);
        }
    }

    @Override
    public void onItemClick(NameValue nameValue) {
        switch (nameValue.getType()) {
            case 1:
                MyCoachActivity.start(getActivity(), false);
                break;
            case 2:
                ActivityNavigator.startActivity(getActivity(), AppointmentHistoryActivity.class);
                break;
            case 3:
                ActivityNavigator.startActivity(getActivity(), MyFollowTeacherActivity.class);
                break;
            case 4:
                ActivityNavigator.startActivity(getActivity(), CourseApplyActivity.class);
                break;
            case 5:
                CourseHistoryActivity.start(getActivity());
                break;
            case 6:
                CollectedActivity.launch(getActivity());
                break;
            case 7:
                ActivityNavigator.startActivity(getActivity(), CourseCacheActivity.class);
                break;
            case 8:
                ActivityNavigator.startActivity(getActivity(), FeedbackActivity.class);
                break;
            case 9:
                ActivityNavigator.startActivity(getActivity(), NetworkDetectionActivity.class);
                break;
            // Reads the mode again at click time and asks SplashActivity to switch to the other
            // mode. It then finishes this activity so the app restarts in that mode.
            case 10:
                boolean isDouble = AppPreferences.getInstance().getBoolean("current_mode_is_double");
                SplashActivity.startWithChangeMode(getActivity(), isDouble ? "change_to_online" : "change_to_double");
                getActivity().finish();
                break;
        }
    }
}
