/*
 * Shows cached content in three ViewPager pages: one-to-one courses, live courses and files. A
 * RadioGroup of tabs is kept in step with the pager in both directions. On creation it pauses
 * every FileDownloader task, clears all notifications, then clears them again one second later. It
 * stays registered with EventBus for the activity's lifetime and passes each LessonInfo event, on
 * the main thread, to all three fragments so each can refresh its entry.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCacheActivity extends BaseSwipeBackActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView backButton;
    private RadioGroup tabGroup;

    private ViewPager viewPager;
    private CourseCacheFragment oneToOneFragment, liveCourseFragment;
    private FileCacheFragment fileFragment;
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_cache);
        ScreenUtils.setStatusBarPadding(this, R.id.appbar);
        // Paired with unregister in onDestroy. The subscriber below uses the fragments that
        // initViews creates further down.
        EventBus.getDefault().register(this);
        // Pauses every running download when this screen opens.
        FileDownloader.getImpl().pauseAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationManager notificationManager = (NotificationManager)
                    Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
            Objects.requireNonNull(notificationManager).cancelAll();
        }
        initViews();
        Handler handler = new Handler();
        // Notifications are cleared a second time 1000 ms later, which also removes any posted
        // during that second.
        handler.postDelayed(new Runnable() { // 延迟后再次清除通知
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Objects.requireNonNull(notificationManager).cancelAll();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 接收定义事件信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(LessonInfo lessonInfo) {
        // Each LessonInfo event reaches all three pages, whether or not they are the visible one.
        oneToOneFragment.refreshListAfterUpdate(lessonInfo);
        liveCourseFragment.refreshListAfterUpdate(lessonInfo);
        fileFragment.updateLesson(lessonInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        backButton = findViewById(R.id.left_image);
        tabGroup = findViewById(R.id.rg_tab);
        // Checking the first tab before the listener is attached keeps onCheckedChanged from
        // running while viewPager is still null.
        tabGroup.check(R.id.rb_one_to_one);
        tabGroup.setOnCheckedChangeListener(this);

        backButton.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        oneToOneFragment = CourseCacheFragment.newInstance(0);
        liveCourseFragment = CourseCacheFragment.newInstance(1);
        fileFragment = FileCacheFragment.newInstance();

        // Adding order fixes page positions: 0 one-to-one, 1 live course, 2 files, as used by
        // onPageSelected and onCheckedChanged.
        fragments.add(oneToOneFragment);
        fragments.add(liveCourseFragment);
        fragments.add(fileFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Mirrors a swipe onto the tabs. A resulting tab change calls setCurrentItem with the page
        // already shown.
        switch (i) {
            case 0:
                tabGroup.check(R.id.rb_one_to_one);
                break;
            case 1:
                tabGroup.check(R.id.rb_live_course);
                break;
            case 2:
                tabGroup.check(R.id.rb_file);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Mirrors a tab tap onto the pager, using the same 0, 1, 2 positions as onPageSelected.
        switch (i) {
            case R.id.rb_one_to_one:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_live_course:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_file:
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
