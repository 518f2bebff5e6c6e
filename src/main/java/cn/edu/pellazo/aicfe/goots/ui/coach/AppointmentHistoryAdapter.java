/*
 * Lists the user's appointment records with time, status label, reason, attachment thumbnails, and
 * a cancel action for records not yet started. The adapter shows the caller's list as given and
 * only reports clicks through HistoryListener; cancelling and previewing are left to the listener.
 * Each row builds its own image grid from the attachment URLs, using AppointmentImageAdapter in
 * display-only mode.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的预约记录
 */
public class AppointmentHistoryAdapter extends RecyclerView.Adapter<AppointmentHistoryAdapter.HistoryViewHolder> {
    /**
     * Maps status codes from the server to display labels; a code that is not listed shows as
     * empty text.
     */
    private static final Map<String, String> STATUS_NAMES = new HashMap<>();

    static {
        STATUS_NAMES.put("not_start", "未开始");
        STATUS_NAMES.put("under_way", "进行中");
        STATUS_NAMES.put("end", "已结束");
        STATUS_NAMES.put("student_cancel", "学生取消");
        STATUS_NAMES.put("teacher_cancel", "老师取消");
        STATUS_NAMES.put("student_nonperformance", "学生未履约");
        STATUS_NAMES.put("teacher_nonperformance", "教师未履约");
        STATUS_NAMES.put("delay_tutoring", "延时辅导");
    }

    private Context context;
    private List<AppointmentBean> appointments;
    private HistoryListener listener;

    public AppointmentHistoryAdapter(Context context, List<AppointmentBean> appointments, HistoryListener listener) {
        this.context = context;
        // The list is kept by reference, so the caller must notify the adapter after changing it.
        this.appointments = appointments;
        this.listener = listener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_appointment_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        AppointmentBean bean = appointments.get(position);
        // Date, weekday name from AppointmentWeekdayAdapter.weekName, then the start-end range,
        // separated by spaces.
        holder.timeView.setText(bean.getSubscribeDate() + " " + AppointmentWeekdayAdapter.weekName(bean.getWeekDay())
                + " " + bean.getStartTime() + "-" + bean.getEndTime());
        String status = STATUS_NAMES.get(bean.getStatus());
        holder.statusView.setText(status == null ? "" : status);
        holder.reasonView.setText(TextUtils.isEmpty(bean.getSubscribeReason()) ? "" : bean.getSubscribeReason());
        // Only appointments still "not_start" can be cancelled; every other status hides the
        // button.
        holder.cancelView.setVisibility("not_start".equals(bean.getStatus()) ? View.VISIBLE : View.GONE);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured at bind time, so after rows are removed the
                    // adapter must be refreshed for the remaining rows to rebind with current
                    // positions.
                    listener.onCancel(position);
                }
            }
        });

        // Keeps only attachments whose upload session has a non-empty access URL, so image indexes
        // count shown images, not raw attachments.
        final List<String> paths = new ArrayList<>();
        if (bean.getAttachments() != null) {
            for (AttachUploadInfo attachment : bean.getAttachments()) {
                if (attachment.getUpload_session() != null && !TextUtils.isEmpty(attachment.getUpload_session().getAccess_url())) {
                    paths.add(attachment.getUpload_session().getAccess_url());
                }
            }
        }
        holder.imageList.setVisibility(paths.isEmpty() ? View.GONE : View.VISIBLE);
        // A new layout manager and image adapter are set on each bind, because a recycled row may
        // still hold another appointment's images.
        holder.imageList.setLayoutManager(new GridLayoutManager(context, 5));
        AppointmentImageAdapter imageAdapter = new AppointmentImageAdapter(context, paths);
        // The add tile and delete buttons are never turned on here, so only preview reaches the
        // listener.
        imageAdapter.setImageActionListener(new AppointmentImageAdapter.ImageActionListener() {
            @Override
            public void onDeleteImage(int index) {
            }

            @Override
            public void onPreviewImage(int index) {
                if (listener != null) {
                    // Passes the row position, the image index within paths, and that same list,
                    // so the viewer can page through the row's images.
                    listener.onImageClick(position, index, paths);
                }
            }

            @Override
            public void onAddImage(int index) {
            }
        });
        holder.imageList.setAdapter(imageAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return appointments == null ? 0 : appointments.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, statusView, reasonView, cancelView;
        RecyclerView imageList;

        HistoryViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            statusView = itemView.findViewById(R.id.tv_status);
            reasonView = itemView.findViewById(R.id.tv_reason);
            cancelView = itemView.findViewById(R.id.tv_cancel);
            imageList = itemView.findViewById(R.id.rv_image);
        }
    }

    public interface HistoryListener {
        void onImageClick(int parentPosition, int position, List<String> paths);

        void onCancel(int position);
    }
}
