/*
 * Draws a voice-search conversation as rows, each being the user's speech, an answer with an
 * optional nested list of knowledge points, or a "nothing found" notice with a tappable link.
 * Every row inflates the same layout holding all three parts, and binding chooses which to show
 * from the conversation's type and value. Taps on the nested KnowledgeRecommendAdapter and on the
 * notice link both go to one OnConversationClickListener; the link passes null. Bubble backgrounds
 * switch between single-line and multi-line shapes based on the measured line count.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.TextViewUtils;

import java.util.List;

public class SpeechConversationAdapter extends RecyclerView.Adapter<SpeechConversationAdapter.ConversationViewHolder> {
    private Context context;
    private List<SpeechConversation> conversations;
    private OnConversationClickListener listener;

    public SpeechConversationAdapter(Context context, List<SpeechConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, int position) {
        SpeechConversation conversation = conversations.get(position);
        // A null entry is skipped, so the row keeps whatever it showed when it was last bound.
        if (conversation == null) {
            return;
        }

        // -1: nothing found
        if (conversation.getType() == -1) {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.VISIBLE);

            String str = context.getResources().getString(R.string.ai_search_nothing);
            SpannableString spannableString = new SpannableString(str);

            // The span turns off the underline, paints the link #2EC4AA, and on tap calls the
            // listener with null.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2EC4AA"));
                }

                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onKnowledgeClick(null);
                    }
                }
            };

            // The TextView only routes taps to the ClickableSpan when LinkMovementMethod is set.
            holder.nothingView.setMovementMethod(LinkMovementMethod.getInstance());
            // The span covers characters 15 to 17 of the resource string. In every locale the
            // string must be at least 18 characters long, or setSpan throws
            // IndexOutOfBoundsException.
            spannableString.setSpan(clickableSpan, 15, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.nothingView.setText(spannableString);
        }

        // This check runs for every type, including -1: an empty value hides the speech and
        // response parts and returns, so a "nothing found" row with no value shows only the
        // notice.
        if (TextUtils.isEmpty(conversation.getValue())) {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.GONE);
            return;
        }

        // 1: user's speech, otherwise a response
        if (conversation.getType() == 1) {
            holder.speechView.setVisibility(View.VISIBLE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.GONE);

            holder.speechView.setText(conversation.getValue());
            try {
                // Measures the text at the screen width minus 60dp, which needs the context to be
                // an Activity. If the cast or the measurement throws, the background stays as this
                // holder last had it.
                int lineCount = TextViewUtils.getLineCount(holder.speechView, ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dpToPx(60.0F));
                LogUtils.errorToFile("holder.tvSpeech.getLineCount()=" + lineCount);
                if (lineCount > 1) {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_lines);
                } else {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_single_line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.VISIBLE);
            holder.nothingView.setVisibility(View.GONE);

            holder.responseView.setText(conversation.getValue());
            if (conversation.getLstKnowledge() != null && conversation.getLstKnowledge().size() > 0) {
                holder.knowledgeList.setVisibility(View.VISIBLE);
                // A fresh layout manager and adapter are built on every bind, so a recycled holder
                // shows this conversation's points. Nested scrolling is off so the inner list
                // moves with the outer one.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.knowledgeList.setLayoutManager(linearLayoutManager);
                holder.knowledgeList.setNestedScrollingEnabled(false);
                // Mode 2 selects the knowledge-point text style, and taps are passed straight on
                // to this adapter's listener.
                KnowledgeRecommendAdapter knowledgeRecommendAdapter = new KnowledgeRecommendAdapter(context, 2);
                knowledgeRecommendAdapter.setItems(conversation.getLstKnowledge());
                knowledgeRecommendAdapter.setOnKnowledgeClickListener(new KnowledgeRecommendAdapter.OnKnowledgeClickListener() {
                    @Override
                    public void onKnowledgeClick(KnowledgeInfo info) {
                        if (listener != null) {
                            listener.onKnowledgeClick(info);
                        }
                    }
                });
                holder.knowledgeList.setAdapter(knowledgeRecommendAdapter);
            } else {
                holder.knowledgeList.setVisibility(View.GONE);
            }

            try {
                int lineCount = TextViewUtils.getLineCount(holder.responseView, ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dpToPx(60.0F));
                // The single-line response shape is used only when the text fits on one line and
                // there are no knowledge points. A visible nested list always gets the multi-line
                // shape.
                if (lineCount <= 1 && (conversation.getLstKnowledge() == null || conversation.getLstKnowledge().size() <= 0)) {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_single_line);
                } else {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_lines);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All row kinds share one layout, so viewType is ignored.
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_conversation, parent, false));
    }

    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        private TextView speechView;
        private LinearLayout responseLayout;
        private TextView responseView;
        private RecyclerView knowledgeList;
        private TextView nothingView;

        public ConversationViewHolder(View view) {
            super(view);
            speechView = view.findViewById(R.id.tv_speech);
            responseLayout = view.findViewById(R.id.ll_speech_response);
            responseView = view.findViewById(R.id.tv_speech_response);
            knowledgeList = view.findViewById(R.id.rv_speech_response);
            nothingView = view.findViewById(R.id.tv_nothing);
        }
    }

    /**
     * Receives the tapped KnowledgeInfo, or null when the "nothing found" link is tapped.
     */
    public interface OnConversationClickListener {
        void onKnowledgeClick(KnowledgeInfo info);
    }
}
