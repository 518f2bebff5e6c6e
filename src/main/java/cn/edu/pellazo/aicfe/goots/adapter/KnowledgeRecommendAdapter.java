/*
 * Lists knowledge points as text rows in one of two styles chosen at construction: mode 1 puts
 * each name in the speech-recommendation view, and any other mode puts it in the knowledge-point
 * view. Both views are in the same row layout, and each bind shows one and hides the other.
 * Tapping a row passes the whole KnowledgeInfo to an optional listener. SpeechConversationAdapter
 * creates one of these in mode 2 for each response that has knowledge points.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class KnowledgeRecommendAdapter extends RecyclerView.Adapter<KnowledgeRecommendAdapter.KnowledgeViewHolder> {
    private Context context;
    private List<KnowledgeInfo> items;
    private OnKnowledgeClickListener listener;
    private int displayMode = 1;//显示样式 1：显示语音推荐文本 其他：显示知识点推荐文本

    public KnowledgeRecommendAdapter(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
    }

    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, final int position) {
        final KnowledgeInfo info = items.get(position);

        // Rows whose item is null or has an empty name are left unbound: no text, visibility or
        // click handler is set on them.
        if (info == null || TextUtils.isEmpty(info.getName())) {
            return;
        }

        if (displayMode == 1) {
            holder.speechView.setVisibility(View.VISIBLE);
            holder.knowledgeView.setVisibility(View.GONE);
            holder.speechView.setText(info.getName());
        } else {
            holder.speechView.setVisibility(View.GONE);
            holder.knowledgeView.setVisibility(View.VISIBLE);
            holder.knowledgeView.setText(info.getName());
            // A name equal to the R.string.ai_none resource is drawn in dark grey #333333. Other
            // names keep whatever color the view already has.
            if (info.getName().equals(context.getResources().getString(R.string.ai_none))) {
                holder.knowledgeView.setTextColor(Color.parseColor("#333333"));
            }
        }
        //监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onKnowledgeClick(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves both modes; it holds both text views, and bind hides one of them.
        View view = LayoutInflater.from(context).inflate(R.layout.item_speech_recommend, parent, false);
        return new KnowledgeViewHolder(view);
    }

    public void setOnKnowledgeClickListener(OnKnowledgeClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<KnowledgeInfo> items) {
        this.items = items;
    }

    public interface OnKnowledgeClickListener {
        void onKnowledgeClick(KnowledgeInfo info);
    }

    class KnowledgeViewHolder extends RecyclerView.ViewHolder {
        private TextView speechView;
        private TextView knowledgeView;

        public KnowledgeViewHolder(View view) {
            super(view);
            speechView = view.findViewById(R.id.tv_speech_recommend);
            knowledgeView = view.findViewById(R.id.tv_knowledge_recommend);
        }
    }
}
