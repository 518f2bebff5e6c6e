/*
 * Shows a list of named segments in a RecyclerView and highlights one selected row in a different
 * text color. A tap on a row first reports its position and segment to the listener, then moves
 * the highlight there and rebinds every row. setSelectedIndex moves the highlight from outside
 * without calling the listener.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.SegmentViewHolder> {


    /**
     * Starts at 0, so the first row is highlighted. An index outside the list highlights no row.
     */
    private int selectedIndex = 0;
    private Context context;
    private List<Segment> segments;
    private OnSegmentSelectedListener listener;

    public SegmentAdapter(Context context, List<Segment> segments, OnSegmentSelectedListener listener) {
        this.context = context;
        this.segments = segments;
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull SegmentViewHolder holder, int position) {
        // Rows with no list, an out-of-range position or a null segment are left unbound, keeping
        // whatever an earlier bind showed.
        if (segments == null || position >= segments.size() || segments.get(position) == null) {
            return;
        }
        final Segment segment = segments.get(position);
        String segmentText = TextUtils.isEmpty(segment.text) ? "" : segment.text;
        holder.label.setText(segmentText);
        // The selected row gets the accent color, and all other rows get the dark gray.
        holder.label.setTextColor(Color.parseColor(position == selectedIndex ? "#59d1d6" : "#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before selectedIndex changes. notifyDataSetChanged then
                // rebinds all rows, so the old highlight is cleared along with drawing the new
                // one.
                listener.onSegmentSelected(position, segment);
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public SegmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_segment, parent, false);
        return new SegmentViewHolder(view);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return segments == null ? 0 : segments.size();
    }

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int position, Segment segment);
    }

    class SegmentViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public SegmentViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_segment);
        }
    }

    /**
     * Pairs a key with display text. The adapter reads the text field directly, and only the key
     * has a getter.
     */
    public static class Segment {
        private String key;
        private String text;

        public Segment(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }
    }
}
