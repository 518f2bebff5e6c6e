/*
 * Shows a teacher's profile as title/value rows. A row titled 擅长知识 with a real value turns its
 * comma-separated value into a nested grid of tags backed by a StringAdapter over the list subs;
 * with more than three tags only the first three show until the expand text swaps in the full
 * list. The column count comes from the screen width, and each tag's span grows with its text
 * length.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeacherInfoAdapter extends RecyclerView.Adapter<TeacherInfoAdapter.ViewHolder> {
    private List<NameValue> infos;
    private Context context;

    public TeacherInfoAdapter(Context context, List<NameValue> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NameValue info = infos.get(position);
        holder.title.setText(info.getName());
        holder.content.setText(info.getValue());

        // Tags are used only when the value is non-empty and not 暂无; other rows keep the plain
        // value text.
        if ("擅长知识".equals(info.getName()) && !TextUtils.isEmpty(info.getValue()) && !"暂无".equals(info.getValue())) {
            holder.content.setVisibility(View.GONE);
            holder.knowledgeLayout.setVisibility(View.VISIBLE);
            // Split on commas without trimming, so spaces around a comma stay in the tag text.
            List<String> list = new ArrayList<>(Arrays.asList(info.getValue().split(",")));
            List<String> subs = new ArrayList<>();
            // subs is handed to the adapter here, filled below, and later cleared and refilled in
            // place by toggleExpand, which then notifies this same adapter.
            StringAdapter adapter = new StringAdapter(context, subs, 0);
            boolean needShow = list.size() > 3;
            if (needShow) {
                subs.add(list.get(0));
                subs.add(list.get(1));
                subs.add(list.get(2));
                holder.expandText.setVisibility(View.VISIBLE);
                holder.expandText.setText(R.string.see_all);
                setExpandIcon(holder, R.mipmap.icon_more);
                holder.expandText.setOnClickListener(view -> toggleExpand(subs, list, holder, adapter, view));
            } else {
                subs.addAll(list);
                holder.expandText.setVisibility(View.GONE);
            }
            // context is cast to Activity, so the adapter must be built with one. The width left
            // after subtracting toPxRounded(64F) and toPx(47F) is divided by toPxRounded(16F): 960
            // px left at 48 px per unit gives 20 columns.
            int totalWidth = ScreenUtils.getScreenWidth((Activity) context) -
                    DensityUtils.toPxRounded(64F) - DensityUtils.toPx(47F);
            int span = totalWidth / DensityUtils.toPxRounded(16F);

            GridLayoutManager manager = new GridLayoutManager(context, span);
            int finalSpan = span;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A tag shorter than half the span takes length + 1 columns; otherwise length
                    // + 1 is always above span / 2, so it takes the whole row. With 20 columns a
                    // 4-character tag uses 5 and a 10-character tag uses 20.
                    int length = subs.get(position).length();
                    int temp = 1;
                    if (length < finalSpan / 2) {
                        temp += length;
                    } else {
                        temp += length;
                        if (temp > finalSpan / 2) {
                            temp = finalSpan;
                        } else {
                            temp = finalSpan / 2;
                        }
                    }
                    return temp;
                }
            });
            holder.knowledgeRecycler.setLayoutManager(manager);
            holder.knowledgeRecycler.setAdapter(adapter);
            holder.knowledgeRecycler.setNestedScrollingEnabled(false);
        } else {
            // Both views are reset because holders are recycled: one last bound to a tag row would
            // otherwise keep its value text hidden.
            holder.content.setVisibility(View.VISIBLE);
            holder.knowledgeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Reached only when list has more than three entries, so indexes 0 to 2 exist. A subs shorter
     * than list means collapsed, so it expands to every tag; otherwise it goes back to the first
     * three, with text and icon switched to match.
     */
    private void toggleExpand(List<String> subs, List<String> list, ViewHolder holder, StringAdapter adapter, View view) {
        if (subs.size() < list.size()) {
            holder.expandText.setText(R.string.collapse);
            setExpandIcon(holder, R.mipmap.icon_up);
            subs.clear();
            subs.addAll(list);
        } else {
            holder.expandText.setText(R.string.see_all);
            setExpandIcon(holder, R.mipmap.icon_more);
            subs.clear();
            subs.add(list.get(0));
            subs.add(list.get(1));
            subs.add(list.get(2));
        }
        adapter.notifyDataSetChanged();
    }

    private void setExpandIcon(ViewHolder holder, int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first,
        // toPx(12F) wide and toPx(6F) high.
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, DensityUtils.toPx(12F), DensityUtils.toPx(6F));
        holder.expandText.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_teacher_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //标题
        TextView title;

        //内容
        TextView content;

        //展开按钮
        TextView expandText;
        private LinearLayout knowledgeLayout;
        private RecyclerView knowledgeRecycler;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            expandText = view.findViewById(R.id.tv_extend);
            knowledgeLayout = view.findViewById(R.id.ll_knowledge);
            knowledgeRecycler = view.findViewById(R.id.rv_content);
        }
    }
}
