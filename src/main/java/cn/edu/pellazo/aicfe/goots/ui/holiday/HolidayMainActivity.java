/*
 * Builds a profile menu screen: a header with avatar, name and a settings button sits above a
 * fixed list of menu entries, and tapping an entry opens another screen based on the entry's
 * numeric type code. onCreate fills the list, builds the adapter and header, starts watching the
 * instant-messaging login status and asks for an update check. The observer registered in onCreate
 * is removed in onDestroy. Back presses use a two-second window, so the screen closes only on a
 * second press inside that window.
 */
package cn.edu.pellazo.aicfe.goots.ui.holiday;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.adapter.MineAdapter;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseCacheActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.SettingActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyCoachActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HolidayMainActivity extends AppCompatActivity {

    private XRecyclerView recyclerView;
    private MineAdapter adapter;
    /**
     * Filled once by addMenuItems before initRecycler hands this same list to the adapter, so the
     * calls must stay in that order.
     */
    private List<NameValue> menuItems = new ArrayList<>();
    private ImageView headImage;
    private TextView nameText;
    private View headerView;

    /**
     * Holds this screen for the PermissionX calls inside the click listener; the cast to
     * FragmentActivity works because AppCompatActivity extends it.
     */
    private Activity activity;
    /**
     * True from the first back press until the delayed message 7 clears it two seconds later.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_main);
        activity = this;
        addMenuItems();
        initRecycler();
        // Passing true registers the observer and onDestroy passes false to remove it; without
        // that call the service would keep a reference to a destroyed screen.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
        checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First press: exitPending is false, so message 7 is scheduled for 2000 ms, a toast is
        // shown and the key is consumed. A second press within those 2 seconds finds exitPending
        // true and falls through to super, which closes the screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !exitPending) {
            if (exitHandler != null) {
                exitHandler.sendEmptyMessageDelayed(7, 2000);
                MessageUtils.showToast("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, which
     * is the main thread; only what == 7 is handled.
     */
    private Handler exitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 7:
                    exitPending = false;
                    break;
            }
        }

    };

    private void addMenuItems() {
        // The second argument is the type code that setItemClickListener switches on: 9, 1, 2, 3
        // and 10 each open a different target.
        menuItems.add(new NameValue("全部的互动课堂", 9, false, R.mipmap.mine_icon_hudong, true, true));
        menuItems.add(new NameValue("我的辅导", 1, false, R.mipmap.mine_icon_1dui1, false, true));
        menuItems.add(new NameValue("我的互动课堂", 2, false, R.mipmap.mine_icon_hudong, false, true));
        menuItems.add(new NameValue("我的下载", 3, false, R.mipmap.mine_icon_download, true, true));
        menuItems.add(new NameValue("切换至同校辅导", 10, false, R.mipmap.mine_icon_change, true, true));
    }

    private void initHeader() {
        // Inflated with no parent, so layout params are set by hand to make the header full width
        // and only as tall as its content.
        headerView = getLayoutInflater().inflate(R.layout.fragment_header_mine, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        headerView.setLayoutParams(layoutParams);
        ScreenUtils.setViewStatusBarPadding(this, headerView, R.id.ll_header);
        // Must run after recyclerView is assigned in initRecycler, because the header is attached
        // to that view.
        recyclerView.addHeaderView(headerView);

        headImage = (ImageView) headerView.findViewById(R.id.iv_head_image);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        headerView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(HolidayMainActivity.this, SettingActivity.class);
            }
        });

        // The shared header layout also has message and arrow views; this screen hides them.
        headerView.findViewById(R.id.iv_message).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_new_message).setVisibility(View.GONE);
        headerView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
    }

    private void initRecycler() {
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        initHeader();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Loading more and pull to refresh are off because the list is a fixed set of local
        // entries.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new MineAdapter(this, menuItems);
        recyclerView.setAdapter(adapter);

        //头像
        int imageResource =  "女".equals(AppPreferences.getInstance().getSex()) ? R.mipmap.icon_head_portrait_woman
                : R.mipmap.icon_head_portrait_man;
        // headImage and nameText are only non-null here because initHeader ran earlier in this
        // method.
        String url = UrlUtils.getImageUrl(AppPreferences.getInstance().getHeadImg());
        ImageLoader.getInstance().loadImage(this, url, imageResource, headImage);
        nameText.setText(AppPreferences.getInstance().getRealName());

        setItemClickListener();

        // Builds a dialog from the two service_holiday strings, with null as the last argument,
        // each time the screen is created.
        DialogUtils.createWhiteButtonDialog(this, getResources().getString(R.string.service_holiday),
                getResources().getString(R.string.service_holiday_ok), null);
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new MineAdapter.OnMineItemClickListener() {

            @Override
            public void onItemClick(NameValue nameValue) {
                // Type codes that match no case are ignored, so the tap does nothing.
                switch (nameValue.getType()) {
                    case 1:
                        MyCoachActivity.start(HolidayMainActivity.this, false);
                        break;
                    case 2:
                        CourseActivity.start(HolidayMainActivity.this, 2, AppPreferences.getInstance().getUserId());
                        break;
                    case 3:
                        try {
                            // If either storage permission is missing, both are requested, with an
                            // explanation dialog first and a toast if any are refused. The request
                            // runs asynchronously, so the download screen below opens at once
                            // whatever the result, and any exception is swallowed so that
                            // navigation still happens.
                            if(!PermissionX.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionX.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                permissionBuilder.explainReasonBeforeRequest();
                                permissionBuilder.onExplainRequestReason((scope, deniedList) -> {
                                    scope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了");
                                });
                                permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                                    if (!allGranted) {
                                        MessageUtils.showToast("海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启存储权限。");

                                    }
                                });
                            }
                        } catch(Exception e) {
                        }

                        ActivityNavigator.startActivity(HolidayMainActivity.this, CourseCacheActivity.class);
                        break;
                    case 9:
                        ActivityNavigator.startActivity(HolidayMainActivity.this, CourseClosedActivity.class);
                        break;
                    case 10:
                        String mode = "current_mode_is_double";
                        // Reads the boolean flag stored under current_mode_is_double: true sends
                        // change_to_online, and false or never set sends change_to_double.
                        String double_change_node_code = AppPreferences.getInstance().getBoolean(mode) ? "change_to_online" : "change_to_double";
                        SplashActivity.startWithChangeMode(HolidayMainActivity.this, double_change_node_code);
                        // Finishes this screen so that it is not left behind the splash screen
                        // that restarts the app in the other mode.
                        finish();
                        break;
                }
            }
        });
    }

    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // wontAutoLogin means the session will not come back by itself. The event is logged to
            // file and the user is sent to the splash screen with the kick-out flag set.
            if (status.wontAutoLogin()) {
                LogUtils.errorToFile("被其他端踢出");
                // 被踢出
                SplashActivity.startWithKickOut(HolidayMainActivity.this,true);
            }
        }
    };

    /**
     * Called once from onCreate; the UpdateManager singleton runs the update check.
     */
    private void checkUpdate() {
        // 检查版本更新
        UpdateManager.getInstance().checkUpdate();
    }
}
