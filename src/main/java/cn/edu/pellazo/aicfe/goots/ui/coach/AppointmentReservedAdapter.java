/*
 * Lists reserved appointment slots, each showing its date, weekday and time range beside a delete
 * icon. The adapter renders the caller's list by reference. On a tap it passes the bound position
 * to OnDeleteListener, which decides what removal means, and nothing is removed here.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

/**
 * 已预约（未开始）的时间段，可取消
 */
public class AppointmentReservedAdapter extends RecyclerView.Adapter<AppointmentReservedAdapter.ReservedViewHolder> {
    private Context context;
    private List<AppointmentBean> appointments;
    private OnDeleteListener listener;

    public AppointmentReservedAdapter(Context context, List<AppointmentBean> appointments) {
        this.context = context;
        this.appointments = appointments;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public ReservedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReservedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_appointment_reserved, parent, false));
    }

    @Override
    public void onBindViewHolder(ReservedViewHolder holder, final int position) {
        AppointmentBean bean = appointments.get(position);
        // Same format as the history list, with the weekday name from
        // AppointmentWeekdayAdapter.weekName.
        holder.timeView.setText(bean.getSubscribeDate() + " " + AppointmentWeekdayAdapter.weekName(bean.getWeekDay())
                + " " + bean.getStartTime() + "-" + bean.getEndTime());
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time, so after removing an item the
                    // caller must notify the adapter for the remaining rows to rebind with current
                    // positions.
                    listener.onDelete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return appointments == null ? 0 : appointments.size();
    }

    class ReservedViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView deleteView;

        ReservedViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
