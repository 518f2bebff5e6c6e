/*
 * Renders a speech conversation as rows of three kinds, chosen by SpeechConversation.getType(). A
 * type of -1 shows a "nothing found" message with a clickable section, 1 shows the spoken request,
 * and any other value shows a response block with a nested list of recommended tags. The
 * background shape for the request and the response is chosen by measuring how many lines the text
 * would take at the screen width minus 60dp. Taps on tags, on the not-found link and on the
 * knowledge-graph label reach the optional ConversationListener set through setListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.TextViewUtils;

import java.util.List;

public class SpeechConversationAdapter extends RecyclerView.Adapter<SpeechConversationAdapter.ConversationViewHolder> {

    private List<SpeechConversation> conversations;
    private Context context;
    private ConversationListener listener;

    /**
     * No listener is set here; it stays null until setListener, and clicks are dropped until then.
     */
    public SpeechConversationAdapter(Context context, List<SpeechConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_speech_tag_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        // A null entry binds nothing, so the holder keeps its recycled content.
        SpeechConversation item = conversations.get(position);
        if (null == item) {
            return;
        }
        if (item.getType() == -1) {
            holder.tvSpeech.setVisibility(View.GONE);
            holder.llSpeechResponse.setVisibility(View.GONE);
            holder.tvNothing.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.ai_search_nothing));
            ClickableSpan itemClick = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onTagClick(item, null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline and applies the base color.
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.base_color));
                }
            };
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            holder.tvNothing.setMovementMethod(LinkMovementMethod.getInstance());
            // The span is fixed over characters 15 to 17 of the string resource. If the string
            // changes, these offsets must follow it. A string shorter than 18 characters makes
            // setSpan throw.
            spannableString.setSpan(itemClick, 15, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvNothing.setText(spannableString);
        } else if (item.getType() == 1) {
            holder.tvSpeech.setVisibility(View.VISIBLE);
            holder.llSpeechResponse.setVisibility(View.GONE);
            holder.tvNothing.setVisibility(View.GONE);
            holder.tvSpeech.setText(item.getValue());
            try {
                // The context must be an Activity; any other context throws ClassCastException,
                // which is caught below and leaves the background unchanged. The available width
                // is the screen width minus 60dp; for example, a 1080px screen at density 3 gives
                // 1080 − 180 = 900px.
                int lineCount = TextViewUtils.getLineCount(holder.tvSpeech,
                        (ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dp2px(60.0F)));
                LogUtils.errorToFile("holder.tvSpeech.getLineCount()=" + lineCount);
                // Text that wraps gets the multi-line shape, and a single line gets the compact
                // shape.
                if (lineCount > 1) {
                    holder.tvSpeech.setBackgroundResource(R.drawable.shape_request_lines);
                } else {
                    holder.tvSpeech.setBackgroundResource(R.drawable.shape_request_single_line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.tvSpeech.setVisibility(View.GONE);
            holder.llSpeechResponse.setVisibility(View.VISIBLE);
            holder.tvNothing.setVisibility(View.GONE);
            // The tag list is shown only when it exists and is not empty; otherwise the nested
            // list is hidden.
            if (null != item.getLstTagBean() && item.getLstTagBean().size() > 0) {
                holder.rvSpeechResponse.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManger = new LinearLayoutManager(context);
                layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
                holder.rvSpeechResponse.setLayoutManager(layoutManger);
                // Nested scrolling is turned off so the inner list moves with the outer
                // conversation list.
                holder.rvSpeechResponse.setNestedScrollingEnabled(false);
                SpeechRecommendAdapter adapter = new SpeechRecommendAdapter(context, 2);
                adapter.setTags(item.getLstTagBean());
                // Tag taps are reported with both the conversation row and the chosen tag.
                adapter.setOnRecommendClickListener(tag -> dispatchTagClick(item, tag));
                holder.rvSpeechResponse.setAdapter(adapter);
            } else {
                holder.rvSpeechResponse.setVisibility(View.GONE);
            }
            try {
                // The multi-line response shape is used when the response text would wrap or when
                // any tags are present.
                if (TextViewUtils.getLineCount(holder.tvSpeechResponse,
                        (ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dp2px(60.0F))) > 1 || item.getLstTagBean().size() > 0) {
                    holder.llSpeechResponse.setBackgroundResource(R.drawable.shape_response_lines);
                } else {
                    holder.llSpeechResponse.setBackgroundResource(R.drawable.shape_response_single_line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the knowledge-graph label reports the whole conversation row.
            holder.tvKnowledgeGraph.setOnClickListener(view -> dispatchKnowledgeClick(item, view));
        }
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    /**
     * The dispatch methods read this field at click time, so replacing or clearing it takes effect
     * at once, even for rows already bound.
     */
    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    private void dispatchTagClick(SpeechConversation item, AITagEasyTestBean tag) {
        if (listener != null) {
            listener.onTagClick(item, tag);
        }
    }

    private void dispatchKnowledgeClick(SpeechConversation item, View view) {
        if (listener != null) {
            listener.onConversationClick(item);
        }
    }

    public interface ConversationListener {
        void onConversationClick(SpeechConversation item);

        void onTagClick(SpeechConversation item, AITagEasyTestBean bean);
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSpeech;
        private LinearLayout llSpeechResponse;
        private TextView tvSpeechResponse;
        private TextView tvKnowledgeGraph;
        private TextView tvSpeechResponseNothing;
        private RecyclerView rvSpeechResponse;
        private TextView tvNothing;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            tvSpeech = itemView.findViewById(R.id.tv_speech);
            llSpeechResponse = itemView.findViewById(R.id.ll_speech_response);
            tvSpeechResponse = itemView.findViewById(R.id.tv_speech_response);
            tvKnowledgeGraph = itemView.findViewById(R.id.tv_knowledge_graph);
            tvSpeechResponseNothing = itemView.findViewById(R.id.tv_speech_response_nothing);
            rvSpeechResponse = itemView.findViewById(R.id.rv_speech_response);
            tvNothing = itemView.findViewById(R.id.tv_nothing);
        }
    }
}
