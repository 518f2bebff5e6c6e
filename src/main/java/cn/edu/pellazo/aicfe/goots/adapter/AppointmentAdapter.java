/*
 * Shows appointment time ranges as selectable rows, with at most one row highlighted. The adapter
 * keeps the highlighted index itself. A row click first reports the position and bean to
 * OnAppointmentSelectListener. It then moves the highlight and redraws every row, so the old and
 * new rows both update.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {
    private Context context;
    private List<AppointmentBean> appointments = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted before any click; an index outside the list
     * highlights no row.
     */
    private int selectedPosition = 0;
    private OnAppointmentSelectListener listener;

    public AppointmentAdapter(Context context, List<AppointmentBean> list, OnAppointmentSelectListener listener) {
        this.context = context;
        this.appointments = list;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the caller must refresh the adapter before the rows show the change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false);
        return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppointmentViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (position < appointments.size()) {
            final AppointmentBean appointmentBean = appointments.get(position);
            // Each row shows start and end joined by a hyphen, e.g. "08:00" and "09:00" give
            // "08:00-09:00".
            String time = appointmentBean.getStartTime() + "-" + appointmentBean.getEndTime();
            holder.orderView.setText(time);
            holder.orderView.setSelected(selectedPosition == position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before selectedPosition changes, so getSelectedPosition
                    // called from inside it still returns the previous row. notifyDataSetChanged
                    // then rebinds all rows, which also renews the position captured by each click
                    // handler.
                    if (listener != null) {
                        listener.onAppointmentSelected(position, appointmentBean);
                    }
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor counts as empty.
        return appointments == null ? 0 : appointments.size();
    }

    public class AppointmentViewHolder extends RecyclerView.ViewHolder {
        private TextView orderView;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            orderView = itemView.findViewById(R.id.tv_order);
        }
    }

    public interface OnAppointmentSelectListener {
        void onAppointmentSelected(int position, AppointmentBean appointmentBean);
    }
}
