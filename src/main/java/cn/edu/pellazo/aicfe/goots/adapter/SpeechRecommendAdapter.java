/*
 * Lists recommendation responses as tappable text rows, taking each row's text from the response's
 * tag according to its match type, and forwards taps to OnRecommendClickListener. The type given
 * to the constructor chooses which of two text views shows the text: 1 uses the speech view and
 * any other value the knowledge view.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class SpeechRecommendAdapter extends RecyclerView.Adapter<SpeechRecommendAdapter.RecommendViewHolder> {

    private Context context;
    private List<SpeechConversation.SpeechConversationResponse> responses;
    private int type = 1;


    public interface OnRecommendClickListener {
        void onRecommendSelected(SpeechConversation.SpeechConversationResponse response);
    }

    private OnRecommendClickListener clickListener;

    public SpeechRecommendAdapter(Context context, int type) {
        super();
        this.context = context;
        this.type = type;
    }

    /**
     * The view argument is unused; only the response is passed on, and nothing happens when no
     * listener is set.
     */
    private void onRecommendItemClick(SpeechConversation.SpeechConversationResponse response, View view) {
        if (clickListener != null) {
            clickListener.onRecommendSelected(response);
        }
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        final SpeechConversation.SpeechConversationResponse response = responses.get(position);
        // The text and click handler are cleared first so a recycled row never keeps content or a
        // handler from another response. A null response leaves the row blank and untappable.
        holder.speechView.setText("");
        holder.knowledgeView.setText("");
        holder.itemView.setOnClickListener(null);
        if (response == null) {
            return;
        }
        // An "ability" match shows the tag description, while "knowledge" and "course" show the
        // tag name. Any other non-empty type yields empty text, and a missing tag or empty field
        // leaves text null. An empty match type skips all of this.
        if (!TextUtils.isEmpty(response.getMatchType())) {
            String text = null;
            if (TextUtils.equals(response.getMatchType(), "ability")) {
                if (response.getTag() != null && !TextUtils.isEmpty(response.getTag().getDescription())) {
                    text = response.getTag().getDescription();
                }
            } else if (TextUtils.equals(response.getMatchType(), "knowledge") || TextUtils.equals(response.getMatchType(), "course")) {
                if (response.getTag() != null && !TextUtils.isEmpty(response.getTag().getName())) {
                    text = response.getTag().getName();
                }
            } else {
                text = "";
            }
            if (!TextUtils.isEmpty(text)) {
                if (type == 1) {
                    holder.speechView.setVisibility(View.VISIBLE);
                    holder.knowledgeView.setVisibility(View.GONE);
                    holder.speechView.setText(text);
                } else {
                    holder.speechView.setVisibility(View.GONE);
                    holder.knowledgeView.setVisibility(View.VISIBLE);
                    holder.knowledgeView.setText(text);
                }
                // Only rows that show text become tappable.
                holder.itemView.setOnClickListener((View view) -> {
                    onRecommendItemClick(response, view);
                });
            }
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_recommend, parent, false));
    }

    public void setClickListener(OnRecommendClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stores the list without notifying; null gives zero items, so binding never reads from a null
     * list.
     */
    public void setResponses(List<SpeechConversation.SpeechConversationResponse> responses) {
        this.responses = responses;
    }

    @Override
    public int getItemCount() {
        return responses == null ? 0 : responses.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView speechView;
        private TextView knowledgeView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            speechView = itemView.findViewById(R.id.tv_speech_recommend);
            knowledgeView = itemView.findViewById(R.id.tv_knowledge_recommend);
        }
    }
}
