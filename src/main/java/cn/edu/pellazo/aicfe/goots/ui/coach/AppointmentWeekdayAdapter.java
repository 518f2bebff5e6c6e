/*
 * Shows a horizontal strip of bookable days, each with its weekday name and date, and highlights
 * one selected day. The selection is held as a position that starts at 0. A tap is only reported
 * through OnWeekdayClickListener, so the caller decides whether to move the selection and must
 * refresh the list for the highlight to follow. weekName is shared with the other appointment
 * adapters for their time labels.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentCoachWeekdayBean;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

/**
 * 可预约日期（横向列表）
 */
public class AppointmentWeekdayAdapter extends RecyclerView.Adapter<AppointmentWeekdayAdapter.WeekdayViewHolder> {
    /**
     * Characters for Monday through Sunday, indexed by weekName.
     */
    private static final String WEEK_NAMES = "一二三四五六日";
    private Context context;
    private List<AppointmentCoachWeekdayBean> weekdays;
    private int selectedPosition = 0;
    private OnWeekdayClickListener listener;

    public AppointmentWeekdayAdapter(Context context, List<AppointmentCoachWeekdayBean> weekdays) {
        this.context = context;
        this.weekdays = weekdays;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not redraw; notify the adapter afterwards so the old and new rows rebind.
        this.selectedPosition = selectedPosition;
    }

    public void setOnWeekdayClickListener(OnWeekdayClickListener listener) {
        this.listener = listener;
    }

    static String weekName(int weekday) {
        // Shifts so that 1 maps to index 0 (Monday) and 7 to index 6 (Sunday); 0 also gives index
        // 6.
        return "周" + WEEK_NAMES.charAt((weekday + 6) % 7);
    }

    @Override
    public WeekdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeekdayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_appointment_weekday, parent, false));
    }

    @Override
    public void onBindViewHolder(WeekdayViewHolder holder, final int position) {
        AppointmentCoachWeekdayBean weekday = weekdays.get(position);
        holder.weekView.setText(weekName(weekday.getWeekday()));
        holder.dateView.setText(weekday.getDate());
        // The selected state is set on the row and on both texts so their selectors can style them
        // together.
        holder.itemView.setSelected(position == selectedPosition);
        holder.weekView.setSelected(position == selectedPosition);
        holder.dateView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWeekdayClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    class WeekdayViewHolder extends RecyclerView.ViewHolder {
        TextView weekView, dateView;

        WeekdayViewHolder(View itemView) {
            super(itemView);
            weekView = itemView.findViewById(R.id.tv_weekday);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }

    public interface OnWeekdayClickListener {
        void onWeekdayClick(int position);
    }
}
