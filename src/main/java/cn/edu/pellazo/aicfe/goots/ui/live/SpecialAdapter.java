/*
 * Shows a list of SpecialBean topics in a RecyclerView, each card holding a cover image, subject
 * names, title and a date range, and reports a tapped card's position and bean to
 * OnSpecialClickListener. The adapter keeps the caller's list by reference, so getItemCount and
 * binding read whatever the list holds when they run. Subject names come from looking up each
 * course_set code in CodeDBManager.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.SpecialViewHolder> {
    private Context context;
    /**
     * May be null; getItemCount then reports 0, so nothing is bound.
     */
    private List<SpecialBean> specialList;
    private OnSpecialClickListener itemClickListener;

    public SpecialAdapter(Context context, List<SpecialBean> specialList, OnSpecialClickListener itemClickListener) {
        this.context = context;
        this.specialList = specialList;
        this.itemClickListener = itemClickListener;
    }

    /**
     * 点击事件回调接口
     */
    public interface OnSpecialClickListener {
        /**
         * 列表Item项点击事件
         * @param position 点击的position
         * @param specialBean 点击的专题bean
         */
        void onItemClick(int position, SpecialBean specialBean);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A position past the end of the list, or a null bean, leaves the holder's views as they
        // were.
        if (specialList != null && specialList.size() > position) {
            SpecialBean specialBean = specialList.get(position);
            if (specialBean != null) {
                // A null or empty app_pic is passed as an empty URL, with ic_course_1 as the
                // placeholder resource.
                String url = "";
                if (!TextUtils.isEmpty(specialBean.getApp_pic())) {
                    url = specialBean.getApp_pic();
                }
                ImageLoader.getInstance().loadImage(context, url, R.mipmap.ic_course_1, holder.coverImage);
                StringBuilder courseNameStrBuilder = new StringBuilder();
                if (specialBean.getCourse_set() != null && specialBean.getCourse_set().size() > 0) {
                    // Each code is looked up by name, codes without a name are left out, and the
                    // names are joined with "/", so two named codes give "Name1/Name2".
                    for (int i = 0; i < specialBean.getCourse_set().size(); i++) {
                        String courseName = CodeDBManager.getManager().getNameByCode((String) specialBean.getCourse_set().get(i));
                        if (!TextUtils.isEmpty(courseName)) {
                            courseNameStrBuilder.append(courseName);
                            if (i != specialBean.getCourse_set().size() - 1) {
                                courseNameStrBuilder.append("/");
                            }
                        }
                    }
                    // The subject line is hidden when course_set is null or empty, or when no code
                    // has a name.
                    if (!TextUtils.isEmpty(courseNameStrBuilder.toString())) {
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText(courseNameStrBuilder.toString());
                    } else {
                        holder.subjectView.setVisibility(View.GONE);
                    }
                } else {
                    holder.subjectView.setVisibility(View.GONE);
                }
                holder.nameView.setText(specialBean.getTitle());
                // Builds the label followed by the dates in yyyy/MM/dd. Both dates give start-end,
                // only the earliest gives that date and a dash, only the latest gives that date
                // alone, and neither leaves just the label.
                StringBuilder stringBuilder = new StringBuilder("专题时间：");
                if (!TextUtils.isEmpty(specialBean.getEarliest_start_time()))
                    stringBuilder.append(DateTimeUtils.formatDate(DateTimeUtils.parseDate(specialBean.getEarliest_start_time()), "yyyy/MM/dd")).append("-");
                if (!TextUtils.isEmpty(specialBean.getLatest_start_time())) {
                    stringBuilder.append(DateTimeUtils.formatDate(DateTimeUtils.parseDate(specialBean.getLatest_start_time()), "yyyy/MM/dd"));
                }
                holder.timeView.setText(stringBuilder.toString());
                // The click reports the position captured at bind time together with that bean,
                // and the listener is checked for null on each click.
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, specialBean);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public SpecialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still applies the layout parameters from item_special.
        return new SpecialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_special, parent, false));
    }

    @Override
    public int getItemCount() {
        return specialList == null ? 0 : specialList.size();
    }

    /**
     * Looks up the four views once per inflated item, so each later bind reuses them.
     */
    public class SpecialViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView subjectView, nameView, timeView;

        public SpecialViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            subjectView = itemView.findViewById(R.id.tv_subject);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
