/*
 * Binds course resources to cards showing cover, title, score, an excellent badge, play count and
 * creator name, and forwards row clicks as positions to an optional listener. Empty titles and
 * creator names fall back to the no_body string resource, and a null list counts as empty.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import com.wutong.imagesharelib.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MicroCourseAdapter extends RecyclerView.Adapter<MicroCourseAdapter.MicroCourseViewHolder> {

    private List<GootsResourcesBean> items;
    private Context context;

    public MicroCourseAdapter(Context context, List<GootsResourcesBean> items) {
        this.items = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    @Override
    public MicroCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_course, parent, false);
        return new MicroCourseViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(MicroCourseViewHolder holder, final int position) {
        GootsResourcesBean item = items.get(position);
        // A null entry returns before any view is set.
        if (item == null) {
            return;
        }
        // A null cover is replaced by an empty string in the bean itself, so binding changes the
        // list entry.
        if (item.getCover() == null){
            item.setCover("");
        }
        ImageLoader.getInstance().loadImage(context, item.getCover(), holder.coverView, R.mipmap.ic_course_1);
        if (TextUtils.isEmpty(item.getTitle())){
            holder.titleView.setText(R.string.no_body);
        }else {
            holder.titleView.setText(item.getTitle());
        }
        // Scores of zero or less show "0"; others use the pattern ".0", which keeps one decimal
        // and drops a zero integer part, e.g. 4.36 shows "4.4" and 0.5 shows ".5".
        if (item.getWeighted_point() <= 0){
            holder.scoreView.setText("0");
        }else {
            DecimalFormat df = new DecimalFormat(".0");
            holder.scoreView.setText(df.format(item.getWeighted_point()));
        }
        // The badge is shown only for resources flagged excellent.
        holder.goodView.setVisibility(item.isExcellent() ? View.VISIBLE : View.GONE);
        holder.playCountView.setText(String.valueOf(item.getPlay_count()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    // Reports the position captured when the row was bound.
                    itemClickListener.onItemClick(position);
                }
            }
        });

        if (TextUtils.isEmpty(item.getCreator_real_name())){
            holder.teacherNameView.setText(R.string.no_body);
        }else {
            holder.teacherNameView.setText(item.getCreator_real_name());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class MicroCourseViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView, teacherNameView, scoreView, goodView, playCountView;

        public MicroCourseViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            teacherNameView = itemView.findViewById(R.id.tv_teacher_name);
            scoreView = itemView.findViewById(R.id.tv_score);
            goodView = itemView.findViewById(R.id.tv_good);
            playCountView = itemView.findViewById(R.id.tv_play_count);
        }
    }

    /**
     * Null until setOnItemClickListener is called; clicks are dropped while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
