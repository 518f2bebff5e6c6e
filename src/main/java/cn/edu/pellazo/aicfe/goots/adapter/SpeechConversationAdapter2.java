/*
 * Renders a speech search conversation as RecyclerView rows, each a SpeechConversation whose type
 * picks the form. Type -1 is a nothing-found notice with a tappable link, and type 1 is the user's
 * spoken request in a bubble. Any other type is an answer block with an optional nested list of
 * recommended responses. Every bind sets the visibility of all three areas because rows are
 * recycled, then picks the bubble background from a measured line count. Taps on the link, a
 * nested response or the knowledge graph view go to one optional listener, read at tap time.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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

import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.TextViewUtils;

import java.util.List;

public class SpeechConversationAdapter2 extends RecyclerView.Adapter<SpeechConversationAdapter2.ConversationViewHolder> {

    /**
     * onResponseClick receives a null response when the notice link is tapped.
     */
    public interface OnConversationClickListener {
        void onConversationClick(SpeechConversation conversation);

        void onResponseClick(SpeechConversation conversation, SpeechConversation.SpeechConversationResponse response);
    }

    private Context context;
    /**
     * Caller's list, held without copying and read live by position.
     */
    private List<SpeechConversation> conversations;
    private OnConversationClickListener listener;

    public SpeechConversationAdapter2(Context context, List<SpeechConversation> conversations) {
        super();
        this.context = context;
        this.conversations = conversations;
    }

    /**
     * Reports a nested response tap together with the conversation that owns it; does nothing
     * while no listener is set.
     */
    private void notifyResponseClicked(SpeechConversation conversation, SpeechConversation.SpeechConversationResponse response) {
        if (listener != null) {
            listener.onResponseClick(conversation, response);
        }
    }

    private void notifyConversationClicked(SpeechConversation conversation, View view) {
        if (listener != null) {
            listener.onConversationClick(conversation);
        }
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        // A null entry returns before any view is touched, so the recycled row keeps whatever it
        // showed before.
        final SpeechConversation conversation = conversations.get(position);
        if (conversation == null) {
            return;
        }
        if (conversation.getType() == -1) {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.VISIBLE);
            // LinkMovementMethod is what lets the span receive taps.
            SpannableString spnHelp = new SpannableString(context.getResources().getString(R.string.ai_search_nothing));
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onResponseClick(conversation, null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);    //去掉下划线
                    ds.setColor(Color.parseColor("#2EC4AA"));//改变颜色
                }
            };
            holder.nothingView.setMovementMethod(LinkMovementMethod.getInstance());
            // The clickable range is fixed at characters 15 to 18 of the ai_search_nothing string,
            // so it depends on that text, which must be at least 18 characters long.
            spnHelp.setSpan(click, 15, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.nothingView.setText(spnHelp);
        } else if (conversation.getType() == 1) {
            holder.speechView.setVisibility(View.VISIBLE);
            holder.responseLayout.setVisibility(View.GONE);
            holder.nothingView.setVisibility(View.GONE);
            holder.speechView.setText(conversation.getValue());
            try {
                // Measures against the screen width minus 60dp, which needs the context to be an
                // Activity. A failed cast or measure is only printed, and the previous background
                // stays. More than one line selects the multi-line bubble shape.
                int lineCount = TextViewUtils.getLineCount(holder.speechView, ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dp2px(60.0F));
                LogUtils.errorToFile("holder.tvSpeech.getLineCount()=" + lineCount);
                if (lineCount > 1) {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_lines);
                } else {
                    holder.speechView.setBackgroundResource(R.drawable.shape_request_single_line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            holder.speechView.setVisibility(View.GONE);
            holder.responseLayout.setVisibility(View.VISIBLE);
            holder.nothingView.setVisibility(View.GONE);
            if (conversation.getLstResponse() != null && conversation.getLstResponse().size() > 0) {
                holder.responseList.setVisibility(View.VISIBLE);
                // A new layout manager and SpeechRecommendAdapter are built on every bind, so the
                // nested list always shows this conversation's responses. Its taps are forwarded
                // along with this conversation.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.responseList.setLayoutManager(layoutManager);
                holder.responseList.setNestedScrollingEnabled(false);
                SpeechRecommendAdapter adapter = new SpeechRecommendAdapter(context, 2);
                adapter.setResponses(conversation.getLstResponse());
                adapter.setClickListener((SpeechConversation.SpeechConversationResponse response) -> {
                    notifyResponseClicked(conversation, response);
                });
                holder.responseList.setAdapter(adapter);
            } else {
                holder.responseList.setVisibility(View.GONE);
            }
            try {
                int lineCount = TextViewUtils.getLineCount(holder.responseView, ScreenUtils.getScreenWidth((Activity) context) - DensityUtils.dp2px(60.0F));
                // The multi-line answer shape is chosen when the response text wraps or any
                // responses exist. A null response list throws here, is printed, and leaves the
                // previous background.
                if (lineCount > 1 || conversation.getLstResponse().size() > 0) {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_lines);
                } else {
                    holder.responseLayout.setBackgroundResource(R.drawable.shape_response_single_line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set on every bind so the tap reports this position's conversation.
            holder.knowledgeGraphView.setOnClickListener((View view) -> {
                notifyConversationClicked(conversation, view);
            });
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_tag_conversation, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return conversations == null ? 0 : conversations.size();
    }

    public void setListener(OnConversationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the three areas a bind switches between: the request bubble, the answer layout with
     * its nested list and knowledge graph view, and the nothing-found notice.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        private TextView speechView;
        private LinearLayout responseLayout;
        private TextView responseView;
        private TextView knowledgeGraphView;
        private TextView responseNothingView;
        private RecyclerView responseList;
        private TextView nothingView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            speechView = itemView.findViewById(R.id.tv_speech);
            responseLayout = itemView.findViewById(R.id.ll_speech_response);
            responseView = itemView.findViewById(R.id.tv_speech_response);
            knowledgeGraphView = itemView.findViewById(R.id.tv_knowledge_graph);
            responseNothingView = itemView.findViewById(R.id.tv_speech_response_nothing);
            responseList = itemView.findViewById(R.id.rv_speech_response);
            nothingView = itemView.findViewById(R.id.tv_nothing);
        }
    }
}
