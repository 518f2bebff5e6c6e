/*
 * Binds a list of AITagEasyTestBean tags to rows that show each tag's name in one of two text
 * views, and hands clicks on a row to a registered listener. The mode given at construction fixes
 * which text view is used.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class SpeechRecommendAdapter extends RecyclerView.Adapter<SpeechRecommendAdapter.RecommendViewHolder> {

    private Context context;
    private List<AITagEasyTestBean> tags;
    /**
     * Mode 1 shows names in the speech view; any other value uses the knowledge view.
     */
    private int mode = 1;
    private OnRecommendClickListener listener;

    public SpeechRecommendAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        // Each row's texts and click listener are cleared first, because recycled holders keep the
        // values from their last binding. Null tags and tags without a name stay blank and do not
        // respond to clicks.
        AITagEasyTestBean tagsBean = tags.get(position);
        holder.speechView.setText("");
        holder.knowledgeView.setText("");
        holder.itemView.setOnClickListener(null);
        if (tagsBean == null) {
            return;
        }
        String name = tagsBean.getName();
        if (!TextUtils.isEmpty(name)) {
            if(mode == 1){
                holder.speechView.setVisibility(View.VISIBLE);
                holder.knowledgeView.setVisibility(View.GONE);
                holder.speechView.setText(name);
            }else{
                holder.speechView.setVisibility(View.GONE);
                holder.knowledgeView.setVisibility(View.VISIBLE);
                holder.knowledgeView.setText(name);
            }
            // The click listener is set only for rows with a name; a click with no listener
            // registered does nothing.
            holder.itemView.setOnClickListener(v -> onTagItemClick(tagsBean,v));
        }
    }

    private void onTagItemClick(AITagEasyTestBean item, View view){
        if(listener != null){
            listener.onTagClick(item);
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_speech_recommend,parent,false));
    }

    public void setOnRecommendClickListener(OnRecommendClickListener listener){
        this.listener = listener;
    }

    /**
     * Only stores the list reference and does not notify the adapter itself.
     */
    public void setTags(List<AITagEasyTestBean> tags) {
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setTags is called.
        return tags == null ? 0 : tags.size();
    }

    public interface OnRecommendClickListener{
        void onTagClick(AITagEasyTestBean item);
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder{

        private TextView speechView;
        private TextView knowledgeView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            speechView = itemView.findViewById(R.id.tv_speech_recommend);
            knowledgeView = itemView.findViewById(R.id.tv_knowledge_recommend);
        }
    }
}
