/*
 * Shows one question's options as a grid of either radio buttons or checkboxes, chosen by the type
 * passed in. It writes check state straight into the supplied EvaluateContent objects, then tells
 * OnContentSelectedListener which option changed. Each item layout holds both widgets, and binding
 * shows only the one for this mode.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.EvaluateContent;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateContentAdapter extends RecyclerView.Adapter<EvaluateContentAdapter.ContentViewHolder> {

    public interface OnContentSelectedListener {
        void onContentSelected(EvaluateContent content);
    }

    private Context context;
    /**
     * 1 means single choice with radio buttons; any other value means checkboxes.
     */
    private int viewType = 1;
    private List<EvaluateContent> contents = new ArrayList<>();
    private OnContentSelectedListener listener;

    public EvaluateContentAdapter(Context context, int viewType) {
        super();
        new Handler();
        this.viewType = viewType;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        // Both widgets start hidden so a recycled view never shows the wrong one, and an
        // out-of-range position stays blank.
        holder.checkBox.setVisibility(View.GONE);
        holder.radioButton.setVisibility(View.GONE);
        if (contents == null || position > contents.size() - 1) {
            return;
        }
        final EvaluateContent content = contents.get(position);
        if (viewType == 1) {
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.radioButton.setText(content.getContent());
            // Single choice is driven by a click, not a checked-change callback. Every option is
            // cleared, the clicked one is set, the listener runs, and a full refresh redraws the
            // other buttons from the model.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (EvaluateContent ec : contents) {
                        ec.setChecked(false);
                    }
                    content.setChecked(true);
                    if (listener != null) {
                        listener.onContentSelected(content);
                    }
                    LogUtils.errorToFile("EvaluateContentAdapter: notifyDataSetChanged:");
                    LogUtils.errorToFile(GsonUtils.toJson(contents));
                    notifyDataSetChanged();
                }
            });
            holder.radioButton.setChecked(content.isChecked());
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setText(content.getContent());
            // The old listener is detached before setChecked, so restoring a recycled view's state
            // cannot fire the previous row's callback and write into the wrong option.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(content.isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    content.setChecked(ischeck);
                    if (listener != null) {
                        listener.onContentSelected(content);
                    }
                }
            });
        }
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_evaluate_content, parent, false));
    }

    public void setListener(OnContentSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so check changes made here are seen by whoever holds that
     * list.
     */
    public void setContents(List<EvaluateContent> contents) {
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        CheckBox checkBox;

        public ContentViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb_evaluate_content);
            checkBox = itemView.findViewById(R.id.cb_evaluate_content);
        }
    }
}
