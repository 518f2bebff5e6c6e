/*
 * Builds a swipeable keyboard of emoji and sticker pages, plus a row of indicator dots, on a
 * ViewPager. Flat pager positions are split into categories: entry 0 is a null placeholder for the
 * built-in emoji set, paged by pageSize, and each repository category after it is paged 8 stickers
 * at a time. locatePosition turns a flat position into a category and sub-page pair, which the
 * page listener, the page adapter and the sticker click listener all use. Until selectCategory or
 * refresh loads the categories, pageCount is 0 and the adapter shows a single built-in emoji page.
 * Taps become text or key/value pairs sent to the TextListener.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.callback.IndexListener;
import cn.edu.pellazo.aicfe.goots.callback.TextListener;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiGridAdapter;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiGridAdapter.EmojiActionListener;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils;
import cn.edu.pellazo.aicfe.goots.emoj.Sticker;
import cn.edu.pellazo.aicfe.goots.emoj.StickerCategory;
import cn.edu.pellazo.aicfe.goots.emoj.StickerGridAdapter;
import cn.edu.pellazo.aicfe.goots.emoj.StickerRepository;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页容器<br>
 * <ol>
 *     <li>表情字典：支持分类，第一类为默认表情</li>
 *     <li>表情分页：默认表情每页(列数x4-3)个，其余分类每页8个</li>
 * </ol>
 */
public class StickerPager {

    /**
     * Static, so each constructor overwrites it for every instance. Four grid rows minus three
     * cells leaves room for the delete and send buttons on each emoji page.
     */
    public static int pageSize = 25; // 单页容纳的表情个数
    private Context context; //上下文
    private TextListener inputListener; //输入监听器
    private ViewPager viewPager; //表情翻页容器
    private LinearLayout indicatorLayout; //下划线指示器
    private int pageCount; //表情页数
    private int selectedCategory; // 选中的表情目录
    private IndexListener categoryListener;
    private StickerPageAdapter adapter = new StickerPageAdapter(); // 表情页适配器
    private List<StickerCategory> categories; // 有效分类目录
    private List<Integer> categorySizes; // 每个分类占的页数
    private boolean loaded = false; //表情目录和分页是否本初化
    /**
     * Shared result array: locatePosition overwrites it on each call, so callers must read both
     * entries before the next call.
     */
    private int[] selectedPosition = new int[2]; // 选中位置的类别和分组

    /**
     * 构造方法
     */
    public StickerPager(Context context, TextListener inputListener,
                        ViewPager viewPager, LinearLayout indicatorLayout) {
        // Only the application context is kept; the Activity casts below use the argument. If it
        // is not an Activity, the cast exception is caught and columns and pageSize keep their
        // earlier values.
        this.context = context.getApplicationContext();
        this.inputListener = inputListener;
        this.indicatorLayout = indicatorLayout;
        this.viewPager = viewPager;
        try {
            int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
            // With landscape orientation requested, the screen height is used in place of the
            // width for the column count.
            if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                screenWidth = ScreenUtils.getScreenHeight((Activity) context);
            }
            int dpGridItem = DensityUtils.dpToPx(28.0F);
            // Example: a 1080 px width and a 28 dp cell of 84 px give 12 columns and a pageSize of
            // 12*4-3 = 45.
            columns = screenWidth / dpGridItem;
            pageSize = columns * 4 - 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Once categories are loaded, the dots count only the pages of the category
                // holding this position, and the listener gets that category's index.
                if (categories != null) {
                    updateIndicatorAt(position);
                    if (categoryListener != null) {
                        int selectedCategory = selectedPosition[0];
                        categoryListener.onSelected(selectedCategory);
                    }
                } else {
                    // Before loading, the dots span every page of the built-in emoji set.
                    updateIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * 计算指定分类的分页数目
     *
     * @param category 表情分类
     */
    private int pageCountOf(StickerCategory category) {
        // The null category means the built-in emoji. For example, 100 emoji at pageSize 45 take
        // ceil(2.22) = 3 pages.
        if (category == null) {
            return (int) Math.ceil((float) EmojiUtils.getEmojiCount() / pageSize);
        }
        // An empty category still takes one page, so it keeps a place in the pager.
        if (!category.hasStickers()) {
            return 1;
        }
        // Example: 17 stickers at 8 per page give 3 pages.
        return (int) Math.ceil(category.getStickers().size() / 8.f);
    }

    private int columns = 7;

    /**
     * Walks cumulative page counts. With sizes [3, 2, 4], position 4 passes the first category
     * (end 3) and stops in the second (end 5), giving category 1, sub-page 1. A position past the
     * last page keeps selectedCategory and is measured from the total page count.
     */
    private int[] locatePosition(int position) {
        if (categories == null || categorySizes == null) {
            return selectedPosition;
        }

        int categoryIndex = selectedCategory;
        int startPosition = 0, endPosition = 0;
        for (int i = 0; i < categorySizes.size(); i++) {
            endPosition = startPosition + categorySizes.get(i);
            if (position < endPosition) {
                categoryIndex = i;
                break;
            }
            startPosition = endPosition;
        }
        selectedPosition[0] = categoryIndex;
        selectedPosition[1] = position - startPosition;
        return selectedPosition;
    }

    /**
     * 重新读取表情目录和分页配置
     */
    private void reloadCategories() {
        // Loading happens once; recountPages clears this flag to force a rebuild.
        if (loaded) {
            return;
        }

        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (categorySizes == null) {
            categorySizes = new ArrayList<>();
        }
        // The lists are refilled in place, so the adapter and listeners keep seeing the same
        // objects.
        categories.clear();
        categorySizes.clear();
        StickerRepository repository = StickerRepository.getInstance();

        // 第一类为默认表情
        StickerCategory defaultCategory = null;
        // A null entry at index 0 marks the built-in emoji page group; instantiateItem builds an
        // emoji grid when it finds null here.
        categories.add(defaultCategory);
        categorySizes.add(pageCountOf(defaultCategory));

        List<StickerCategory> validCategories = repository.getCategories();
        categories.addAll(validCategories);
        for (StickerCategory category : validCategories) {
            categorySizes.add(pageCountOf(category));
        }

        // 总页数
        pageCount = 0;
        // pageCount is the sum of all category page counts and backs the adapter's getCount.
        for (Integer categorySize : categorySizes) {
            pageCount += categorySize;
        }

        loaded = true;
    }

    /**
     * 重置到第一页
     */
    private void resetToFirstPage() {
        updateIndicator(0);
        viewPager.setCurrentItem(0, false);
    }

    private void updateIndicator(int index) {
        drawIndicators(index, pageCount);
    }

    /**
     * Reuses the indicator's existing ImageViews and adds new ones only when too few exist.
     * Example: 5 children and 3 pages show children 0 to 2 and hide 3 and 4; 2 children and 4
     * pages add two new views. Each view's id is set to its index.
     */
    private void drawIndicators(int selectedSubIndex, int subIndicatorCount) {
        int childCount = indicatorLayout.getChildCount();
        int maxCount = Math.max(childCount, subIndicatorCount);
        for (int i = 0; i < maxCount; i++) {
            ImageView iv;
            if (subIndicatorCount <= childCount) {
                if (i >= subIndicatorCount) {
                    indicatorLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                iv = (ImageView) indicatorLayout.getChildAt(i);
            } else {
                if (i < childCount) {
                    iv = (ImageView) indicatorLayout.getChildAt(i);
                } else {
                    iv = new ImageView(context);
                    iv.setBackgroundResource(R.drawable.view_pager_indicator_selector);
                    indicatorLayout.addView(iv);
                }
            }
            iv.setId(i);
            iv.setSelected(i == selectedSubIndex);
            iv.setVisibility(View.VISIBLE);
        }
    }

    private void updateIndicatorAt(int position) {
        int[] selectedPosition = locatePosition(position);
        int categoryIndex = selectedPosition[0];
        int subIndex = selectedPosition[1];
        drawIndicators(subIndex, categorySizes.get(categoryIndex));
    }

    /**
     * With categories loaded, this rebuilds them and returns to page 0 with category dots.
     * Otherwise only the built-in emoji page count is recomputed.
     */
    private void recountPages() {
        if (categories != null) {
            loaded = false;
            reloadCategories();
            // Because getItemPosition returns POSITION_NONE, this notify rebuilds every live page
            // from the new mapping.
            adapter.notifyDataSetChanged();
            updateIndicatorAt(0);
            viewPager.setCurrentItem(0, false);
            return;
        }
        pageCount = (int) Math.ceil((float) EmojiUtils.getEmojiCount() / pageSize);
        adapter.notifyDataSetChanged();
        resetToFirstPage();
    }

    /**
     * 滚到指定位置的表情页<br>
     * 先重新构建表情目录，再刷新视图和重新绘制页面指示器，将选择赋值给指定分类
     */
    private void scrollToCategory() {
        reloadCategories();
        adapter.notifyDataSetChanged();
        int index = 0;
        // The start page is the sum of the page counts of earlier categories. With sizes [3, 2,
        // 4], category 2 starts at page 5.
        for (int i = 0; i < categorySizes.size(); i++) {
            if (i == selectedCategory) {
                break;
            }
            index += categorySizes.get(i);
        }
        updateIndicatorAt(index);
        viewPager.setCurrentItem(index, false);
    }

    /**
     * 选择表情页
     *
     * @param category 目录的索引值
     */
    public void selectCategory(int category) {
        // Does nothing when the pager already shows the first page of the requested category, so
        // repeated taps do not reset the view.
        if (loaded) {
            int[] position = locatePosition(viewPager.getCurrentItem());
            if (position != null && position[0] == category && position[1] == 0) {
                return;
            }
        }
        selectedCategory = category;
        scrollToCategory();
    }

    /**
     * 表情分类选择监听器<br>
     * <p>当被选中表情分类发生变化是触发</p>
     *
     * @param categoryListener 监听器
     */
    public void setCategoryListener(IndexListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * 表情分页发生改变时，重新计算统筹的分页
     */
    public void refresh() {
        recountPages();
    }

    /**
     * 表情项点击监听器
     */
    private AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            int vpIdx = viewPager.getCurrentItem();
            int[] selectedPosition = locatePosition(vpIdx);
            int categoryIdx = selectedPosition[0];
            int subIndex = selectedPosition[1];
            StickerCategory category = categories.get(categoryIdx);
            // Each sticker page begins at subIndex*8, the offset passed to StickerGridAdapter.
            // Example: sub-page 2, cell 3 gives sticker 19.
            int stickerIndex = position + subIndex * 8;
            // Cells past the category's end, such as blanks on a partly filled last page, are
            // logged and ignored.
            if (stickerIndex >= category.getStickers().size()) {
                LogUtils.info("sticker", "index " + stickerIndex + " larger than size " + category.getStickers().size());
                return;
            }
            if (inputListener != null) {
                StickerRepository instance = StickerRepository.getInstance();
                Sticker sticker = category.getStickers().get(stickerIndex);
                // A sticker whose key the repository no longer resolves is not sent.
                if (instance.getSticker(sticker.getKey()) == null) {
                    return;
                }
                inputListener.onTextPair(sticker.getKey(), sticker.getValue());
            }
        }
    };

    /**
     * 表情操作监听器，处理发送和删除按钮
     */
    private EmojiActionListener emojiListener = new EmojiActionListener() {
        @Override
        public void onAction(int position, int code) {
            if (inputListener != null) {
                // Each emoji page holds pageSize emoji followed by the delete button at pageSize
                // and the send button at pageSize + 1, so these positions are matched before any
                // emoji code is looked up.
                if (position == pageSize + 1) {
                    inputListener.onText("/SEND");
                } else if (position == pageSize) {
                    inputListener.onText("/DEL");
                } else {
                    String s = EmojiUtils.getEmoji(code);
                    // A code that yields no emoji string sends nothing.
                    if (!TextUtils.isEmpty(s)) {
                        inputListener.onText(s);
                    }
                }
            }
        }
    };

    /**
     * 分页适配器
     */
    private class StickerPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports at least one page, so the pager shows a built-in emoji page before any
            // counts exist.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StickerCategory category = null;
            int subPageIndex = position;
            // Without a loaded mapping, the position is used directly as a built-in emoji
            // sub-page.
            if (categories != null && categories.size() > 0
                    && categorySizes != null && categorySizes.size() > 0) {
                int[] selectedPosition = locatePosition(position);
                int index = selectedPosition[0];
                category = categories.get(index);
                subPageIndex = selectedPosition[1];
            }
            // 设置分页指示器
            if (category == null) {
                indicatorLayout.setVisibility(View.VISIBLE);
                RecyclerView emojView = new RecyclerView(context);
                // Each row has columns*2 spans. Emoji take 2 spans and the buttons 3, so four rows
                // hold 8*columns spans, which fit pageSize emoji (8*columns-6 spans) plus two
                // buttons (6 spans).
                GridLayoutManager manager = new GridLayoutManager(context, columns * 2);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position < pageSize) {
                            // 表情
                            return 2;
                        } else {
                            // 删除、发送按钮
                            return 3;
                        }
                    }
                });
                emojView.setLayoutManager(manager);

                // The adapter starts at the first emoji of this page, subPageIndex*pageSize.
                EmojiGridAdapter emojiAdapter = new EmojiGridAdapter(context, subPageIndex * pageSize);
                emojiAdapter.setActionListener(emojiListener);
                emojView.setAdapter(emojiAdapter);
                container.addView(emojView);
                return emojView;
            }
            indicatorLayout.setVisibility(View.VISIBLE);
            GridView grid = new GridView(context);
            grid.setPadding(10, 0, 10, 0);
            grid.setOnItemClickListener(stickerClickListener);
            // Four columns of 8 stickers make two rows per page, matching the 8-per-page count in
            // pageCountOf.
            StickerGridAdapter gridAdapter = new StickerGridAdapter(context, category, subPageIndex * 8);
            grid.setAdapter(gridAdapter);
            grid.setNumColumns(4);
            grid.setHorizontalSpacing(5);
            grid.setGravity(Gravity.CENTER);
            grid.setSelector(R.drawable.emoji_item_selector);
            container.addView(grid);
            return grid;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Page contents depend on the position mapping, which a reload can change, so every
            // page is treated as stale and rebuilt on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
