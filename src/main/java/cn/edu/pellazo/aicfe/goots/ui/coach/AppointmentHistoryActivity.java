/*
 * Shows a paged list of the user's lesson appointments, fetched from LessonApi with optional
 * subject and status filters, and lets the user cancel one through a confirmation dialog. Every
 * load goes through loadAppointments: offset 0 replaces the list, while a larger offset appends
 * the next page of ten, and updateListState then ends the refresh and load-more indicators and
 * swaps between the list and the empty state. Choosing an entry in either filter popup stores the
 * chosen SortEntity and reloads from offset 0, so filters reach the request only through
 * selectedSubject and selectedStatus. Cancelling records the adapter's row in selectedPosition,
 * which cancelAppointment bounds-checks before use.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class AppointmentHistoryActivity extends BaseActivity {

    private LinearLayoutCompat filterLayout;
    private TextView subjectView;
    private TextView statusView;
    private XRecyclerView appointmentList;
    private LoadingView loadingView;
    private TextView toAppointmentView;
    private PopupWindow subjectPopup;
    private PopupWindow statusPopup;
    private AppointmentHistoryAdapter adapter;
    /**
     * Handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged; its size also serves as the offset of the next page.
     */
    private final List<AppointmentBean> appointments = new ArrayList<>();
    private Dialog cancelDialog;
    /**
     * Row picked for cancellation; set to -1 by both dismiss paths and by a rejected cancel.
     */
    private int selectedPosition;
    /**
     * Stays null until a popup choice is made; null, empty or "all" sends no course filter.
     */
    private SortEntity selectedSubject;
    private SortEntity selectedStatus;
    /**
     * One listener serves the subject, status and booking views and dispatches on view id in
     * onFilterClick.
     */
    private final View.OnClickListener clickListener = v -> onFilterClick(v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_history);
        initTitle();
        initViews();
        // Runs after initViews because the response callback writes to adapter and
        // appointmentList.
        loadAppointments(0);
    }

    private void initTitle() {
        setTitleText("\u9884\u7ea6\u8bb0\u5f55");
    }

    private void initViews() {
        filterLayout = findViewById(R.id.ll_filter);
        subjectView = findViewById(R.id.tv_subject);
        statusView = findViewById(R.id.tv_status);
        appointmentList = findViewById(R.id.rv_appointment);
        loadingView = findViewById(R.id.loading_view);
        toAppointmentView = findViewById(R.id.tv_to_appointment);
        subjectView.setOnClickListener(clickListener);
        statusView.setOnClickListener(clickListener);
        toAppointmentView.setOnClickListener(clickListener);
        loadingView.setFailureOnClickListener(v -> retryLoad(v));
        appointmentList.setPullRefreshEnabled(true);
        appointmentList.setLoadingMoreEnabled(true);
        appointmentList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more use separate throttle keys, so a duplicate of one does not
                // block the other.
                if (RequestThrottle.isDuplicateRequest("AppointmentHistoryActivity_refresh")) {
                    return;
                }
                loadAppointments(0);
            }

            @Override
            public void onLoadMore() {
                if (RequestThrottle.isDuplicateRequest("AppointmentHistoryActivity_loadMore")) {
                    return;
                }
                // The offset is the count already loaded: after two pages of 10 rows this requests
                // offset 20.
                loadAppointments(appointments.size());
            }
        });
        appointmentList.setLayoutManager(new LinearLayoutManager(context2));
        adapter = new AppointmentHistoryAdapter(context2, appointments, new AppointmentHistoryAdapter.HistoryListener() {
            @Override
            public void onImageClick(int parentPosition, int position, List<String> paths) {
                ImageViewbigActivity.start(activity2, new ArrayList<>(paths), position);
            }

            @Override
            public void onCancel(int position) {
                // The position is stored before the dialog opens because the confirm button
                // carries no row of its own.
                selectedPosition = position;
                showCancelDialog();
            }
        });
        appointmentList.setAdapter(adapter);
    }

    private void retryLoad(View view) {
        loadAppointments(0);
    }

    private void loadAppointments(int offset) {
        Map<String, Object> map = new HashMap<>();
        // Pages are fixed at 10 rows; offset 0 means a fresh first page.
        map.put("limit", 10);
        map.put("offset", offset);
        // A filter is sent only when a real value is chosen; the "all" entries and a missing
        // selection leave the key out, so the server returns every course or status.
        if (selectedSubject != null && !TextUtils.isEmpty(selectedSubject.getSort())
                && !"all".equals(selectedSubject.getSort())) {
            map.put("course", selectedSubject.getSort());
        }
        if (selectedStatus != null && !TextUtils.isEmpty(selectedStatus.getSort())
                && !"all".equals(selectedStatus.getSort())) {
            map.put("status", selectedStatus.getSort());
        }
        showLoading();
        ServiceCreator.createBearerService(LessonApi.class).getSubscribeRangeHistory(map).enqueue(new Callback<GootsBaseResult<AppointmentBean>>() {
            @Override
            public void onResponse(Call<GootsBaseResult<AppointmentBean>> call, Response<GootsBaseResult<AppointmentBean>> response) {
                dismissLoading();
                // A non-2xx status or empty body leaves the current rows untouched but still falls
                // through to updateListState so the spinners stop.
                if (response.isSuccessful() && response.body() != null) {
                    GootsBaseResult<AppointmentBean> result = response.body();
                    if (result.getItems() == null || result.getItems() == null) {
                        updateListState();
                        return;
                    }
                    // The list is cleared only once a successful page arrives, so a failed refresh
                    // keeps the old rows on screen.
                    if (offset == 0) {
                        appointments.clear();
                    }
                    appointments.addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                }
                updateListState();
            }

            @Override
            public void onFailure(Call<GootsBaseResult<AppointmentBean>> call, Throwable t) {
                // On network failure the existing rows stay; the empty state appears only if
                // nothing was loaded before.
                dismissLoading();
                updateListState();
            }
        });
    }

    private void updateListState() {
        // Both indicators are ended on every result, since this method does not know whether a
        // refresh or a load-more started the request.
        appointmentList.refreshComplete();
        appointmentList.loadMoreComplete();
        // With no rows the list is hidden and the loading view shows the no-data tip; tapping it
        // retries from offset 0 through retryLoad.
        if (appointments.size() > 0) {
            appointmentList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            appointmentList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showState(2, R.string.no_data_tip);
        }
    }

    private void onFilterClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_subject) {
            showSubjectFilter(view);
        } else if (id == R.id.tv_status) {
            showStatusFilter(view);
        } else if (id == R.id.tv_to_appointment) {
            SearchActivity.start(activity2, 1);
        }
    }

    private void showSubjectFilter(View view) {
        // The popup and its options are built once on first tap and reused afterwards.
        if (subjectPopup == null) {
            List<SortEntity> sortList = new ArrayList<>();
            // The first entry carries the sort value "all", which loadAppointments treats as no
            // course filter.
            sortList.add(new SortEntity("\u5168\u90e8\u5b66\u79d1", "all",
                    217, true));
            List<String> subjects = java.util.Arrays.asList(ResourceUtils.getStringArray(context2, "course_hss",
                    R.array.screen_subject));
            for (int i = 0; i < subjects.size(); i++) {
                // One subject name from the array is left out of the options.
                if (TextUtils.equals(subjects.get(i), "思想政治")) {
                    continue;
                }
                // Each option's sort value is the code CodeDBManager returns for the subject name,
                // and that code is what is sent as "course".
                sortList.add(new SortEntity(subjects.get(i), CodeDBManager.getManager().getCodeByName(subjects.get(i)),
                        217));
            }
            subjectPopup = PopupUtils.createSortPopup(activity2, sortList, new PopupUtils.PopupSelectListener() {
                @Override
                public void onSelect(int index, SortEntity item) {
                    // Entries with an empty name are ignored; a valid choice updates the label and
                    // reloads from offset 0 so paging restarts under the new filter.
                    if (item != null && !TextUtils.isEmpty(item.getName())) {
                        subjectView.setText(item.getName());
                        selectedSubject = item;
                        loadAppointments(0);
                    }
                }

                @Override
                public void onDismiss() {
                    subjectView.setSelected(false);
                }
            });
        }
        // A tap while the popup is already open does nothing.
        if (subjectPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown(activity2, subjectPopup, filterLayout, 0, 0);
        // The label stays selected while the popup is open and is cleared by onDismiss.
        subjectView.setSelected(true);
    }

    private void showStatusFilter(View view) {
        if (statusPopup == null) {
            List<SortEntity> sortList = new ArrayList<>();
            // Each option's sort value is sent as the "status" parameter; the first entry's "all"
            // sends none.
            sortList.add(new SortEntity("\u5168\u90e8\u72b6\u6001", "all",
                    218, true));
            sortList.add(new SortEntity("\u672a\u5f00\u59cb", "not_start",
                    218));
            sortList.add(new SortEntity("\u8fdb\u884c\u4e2d", "under_way",
                    218));
            sortList.add(new SortEntity("\u5df2\u7ed3\u675f", "end",
                    218));
            sortList.add(new SortEntity("\u5b66\u751f\u53d6\u6d88", "student_cancel",
                    218));
            sortList.add(new SortEntity("\u8001\u5e08\u53d6\u6d88", "teacher_cancel",
                    218));
            sortList.add(new SortEntity("\u5b66\u751f\u672a\u5c65\u7ea6", "student_nonperformance",
                    218));
            sortList.add(new SortEntity("\u6559\u5e08\u672a\u5c65\u7ea6", "teacher_nonperformance",
                    218));
            sortList.add(new SortEntity("\u5ef6\u65f6\u8f85\u5bfc", "delay_tutoring",
                    218));
            statusPopup = PopupUtils.createSortPopup(activity2, sortList, new PopupUtils.PopupSelectListener() {
                @Override
                public void onSelect(int index, SortEntity item) {
                    if (item != null && !TextUtils.isEmpty(item.getName())) {
                        statusView.setText(item.getName());
                        selectedStatus = item;
                        loadAppointments(0);
                    }
                }

                @Override
                public void onDismiss() {
                    statusView.setSelected(false);
                }
            });
        }
        if (statusPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown(activity2, statusPopup, filterLayout, 0, 0);
        statusView.setSelected(true);
    }

    private void showCancelDialog() {
        // The dialog and its listeners are built once; later calls reuse the same instance.
        if (cancelDialog == null) {
            View dialogView = LayoutInflater.from(context2).inflate(R.layout.dialog_cancel_appointment, null);
            cancelDialog = new Dialog(context2, R.style.dialog);
            cancelDialog.setContentView(dialogView);
            cancelDialog.setCanceledOnTouchOutside(true);
            DialogUtils.showDialogSafely(cancelDialog);
            dialogView.findViewById(R.id.confirm).setOnClickListener(v -> confirmCancel(v));
            dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dismissCancelDialog(v));
            cancelDialog.setOnDismissListener(dialog -> onCancelDialogDismissed(dialog));
        }
        // Prevents a second show call when a row's cancel is tapped while the dialog is already
        // up.
        if (cancelDialog.isShowing()) {
            return;
        }
        cancelDialog.show();
    }

    private void confirmCancel(View view) {
        // The dialog closes first, then the request is made for the row stored in
        // selectedPosition.
        cancelDialog.dismiss();
        cancelAppointment();
    }

    private void dismissCancelDialog(View view) {
        cancelDialog.dismiss();
        selectedPosition = -1;
    }

    private void onCancelDialogDismissed(DialogInterface dialog) {
        selectedPosition = -1;
    }

    private void cancelAppointment() {
        // The list may have been reloaded or shortened since the row was picked, or the position
        // reset to -1, so an out-of-range index aborts without a request.
        if (selectedPosition < 0 || selectedPosition >= appointments.size()) {
            selectedPosition = -1;
            return;
        }
        AppointmentBean appointmentBean = appointments.get(selectedPosition);
        Map<String, Object> map = new HashMap<>();
        // The server identifies the booking by teacher id plus date, weekday and start and end
        // times, all read from the chosen row.
        map.put("subscribe_date", appointmentBean.getSubscribeDate());
        map.put("week_day", appointmentBean.getWeekDay());
        map.put("start_time", appointmentBean.getStartTime());
        map.put("end_time", appointmentBean.getEndTime());
        showLoading();
        ServiceCreator.createBearerService(LessonApi.class).cancelSubscribe(appointmentBean.getTeacherId(), map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    MessageUtils.showToast(context2, "\u53d6\u6d88\u9884\u7ea6\u6210\u529f");
                    // On success the whole list reloads from offset 0 so the cancelled row shows
                    // its new state.
                    loadAppointments(0);
                } else {
                    MessageUtils.showToast(context2, "\u53d6\u6d88\u9884\u7ea6\u5931\u8d25");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                // A network failure leaves the list as it was; only a toast is shown.
                MessageUtils.showToast(context2, R.string.connect_error);
            }
        });
    }
}
