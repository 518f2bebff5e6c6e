/*
 * Lists detection records in a RecyclerView, one row per record, showing its content, speed and
 * result as text. The list comes from the constructor and is read on each bind, and rows have no
 * click handling.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.Detection;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class DetectionAdapter extends RecyclerView.Adapter<DetectionAdapter.DetectionViewHolder> {
    private Context context;
    private List<Detection> detections;

    public DetectionAdapter(List<Detection> detections, Context context) {
        this.detections = detections;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DetectionViewHolder holder, int position) {
        // Each bind overwrites all three text views, so a recycled row keeps no text from the
        // record it showed before.
        Detection detection = detections.get(position);
        holder.contentView.setText(detection.getContent());
        holder.speedView.setText(detection.getSpeed());
        holder.resultView.setText(detection.getResult());
    }

    @Override
    public DetectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detection, parent, false);
        return new DetectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty view instead of failing.
        return detections == null ? 0 : detections.size();
    }

    public class DetectionViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private TextView speedView;
        private TextView resultView;

        /**
         * Finds the three text views once for each inflated row, so binding does not repeat the
         * lookups.
         */
        public DetectionViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            speedView = (TextView) view.findViewById(R.id.tv_speed);
            resultView = (TextView) view.findViewById(R.id.tv_result);
        }
    }
}
