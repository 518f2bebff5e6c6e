/*
 * Feeds special topic entries to a banner. Each entry's app picture is loaded with a placeholder,
 * and taps report the position and entry to an optional listener.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.view.View;

import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import com.wutong.imagesharelib.ImageLoader;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 今日专题轮播图
 */
public class SpecialBannerAdapter extends BannerImageAdapter<SpecialBean> {
    private OnItemClickListener listener;

    public SpecialBannerAdapter(List<SpecialBean> specials) {
        super(specials);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindView(BannerImageHolder holder, final SpecialBean data, final int position, int size) {
        ImageLoader.getInstance().loadImage(holder.imageView.getContext(), data.getApp_pic(), R.mipmap.icon_banner_placeholder, holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, data);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position, SpecialBean data);
    }
}
