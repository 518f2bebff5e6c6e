/*
 * Feeds a ViewPager from a fragment list passed in by the caller and held by reference, so the
 * page count and each page come straight from that list.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * <p>
 *     使用Fragment列表的ViewPager适配器<br>
 * 构造方法传入一个List，不需要再次重写
 * </p>
 */
public class FragmentListPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private List<T> fragments;

    public FragmentListPagerAdapter(FragmentManager fegmentManager, List<T> fragmentList) {
        super(fegmentManager);
        this.fragments = fragmentList;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie in 0..size-1, or List.get throws.
        return fragments.get(position);
    }

    /**
     * Without the super call, a page that leaves range is not removed from the fragment manager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * Returning null stores no fragment states when the pager saves.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
