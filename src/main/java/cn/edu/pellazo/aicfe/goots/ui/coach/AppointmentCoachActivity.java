/*
 * Lets a student book a coaching slot with one teacher, whose id comes from the launching intent,
 * and cancel slots that teacher already has booked. On start it requests the teacher's bookable
 * ranges and groups them into one weekday entry per date for a horizontal list. The chosen date's
 * time slots fill a popup list. In parallel it requests up to ten not-started bookings for the
 * reserved list. Submitting passes through a confirm dialog, uploads any picked images through
 * Ks3Util, turns the results into attachments and posts the booking, while cancelling a reserved
 * item goes through its own dialog and request. After a successful booking or cancel, both lists
 * reload and RESULT_OK is set for the caller.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.AppointmentAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentCoachWeekdayBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsError400Result;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.Ks3Util;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.permissionx.guolindev.PermissionX;

public class AppointmentCoachActivity extends BaseActivity {
    /**
     * Rebuilt from scratch on each successful teacher info load; every entry built there holds at
     * least one slot, which selectWeekday relies on when it reads the first slot.
     */
    private List<AppointmentCoachWeekdayBean> weekdays = new ArrayList<>();

    private RecyclerView weekdayList;
    private TextView appointmentTimeView;
    private ImageView extendIcon;
    private PopupWindow timePopup;
    private AppointmentAdapter timeSlotAdapter;
    private CountingEditText reasonEdit;
    private TextView submitView;
    private LinearLayout timeLayout;
    private AppointmentWeekdayAdapter weekdayAdapter;
    private RecyclerView reservedList;
    private AppointmentReservedAdapter reservedAdapter;
    /**
     * Position in reservedAppointments of the booking the user asked to cancel, or -1 when no
     * cancel is pending; set on a delete tap and cleared by each way out of the cancel dialog and
     * by the cancel request's callbacks.
     */
    private int selectedReservedIndex = -1;
    private List<AppointmentBean> reservedAppointments = new ArrayList<AppointmentBean>();
    private Dialog cancelDialog;
    private Dialog bookDialog;
    private TextView reservedView;

    /**
     * Slots of the currently selected weekday, shown in the popup; submitAppointment indexes this
     * list with timeSlotAdapter's selected position.
     */
    private List<AppointmentBean> timeSlots = new ArrayList<>();
    private String teacherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_coach);
        // A missing extra leaves teacherId null, which TextUtils.isEmpty below treats like an
        // empty id.
        teacherId = getIntent().getStringExtra("teacher_id");
        initViews();

        // Views are set up either way, but without an id nothing is requested, so the lists stay
        // empty and only a toast explains why.
        if (!TextUtils.isEmpty(teacherId)) {
            loadWeekdays();
        } else {
            MessageUtils.showToast("当前教师无法预约辅导。");
        }
    }

    private RecyclerView imageList;
    private AppointmentImageAdapter imageAdapter;
    /**
     * Local file paths of the images picked for the reason, capped at five by onActivityResult and
     * uploaded only once the booking is confirmed.
     */
    private List<String> imagePaths;

    private void initViews() {
        setTitleText("预约时间");

        weekdayList = findViewById(R.id.rv_weekday);
        appointmentTimeView = findViewById(R.id.tv_appointment_time);
        extendIcon = findViewById(R.id.iv_extend);
        reasonEdit = findViewById(R.id.et_reason);
        imageList = findViewById(R.id.rv_reason_img);
        submitView = findViewById(R.id.tv_submit);
        timeLayout = findViewById(R.id.ll_appointment_time);
        reservedView = findViewById(R.id.tv_reserved);
        reservedList = findViewById(R.id.rv_reserved);

        timeLayout.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);

        // Tapping a weekday marks it selected and replaces the popup's slots with that date's
        // slots.
        weekdayAdapter = new AppointmentWeekdayAdapter(this, weekdays);
        weekdayAdapter.setOnWeekdayClickListener(position -> onWeekdaySelected(position));
        weekdayList.setAdapter(weekdayAdapter);
        weekdayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        imagePaths = new ArrayList<>();
        imageAdapter = new AppointmentImageAdapter(this, imagePaths);
        imageAdapter.setShowAddButton(true);
        imageAdapter.setImageActionListener(new AppointmentImageAdapter.ImageActionListener() {
            @Override
            public void onDeleteImage(int position) {
                // Removing by index shifts the later images down one place before the grid
                // redraws.
                imagePaths.remove(position);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPreviewImage(int position) {
                // Opens the full-size viewer over all picked images, starting at the tapped one.
                ImageViewbigActivity.start(activity2, (ArrayList<String>) imagePaths, position);
            }

            @Override
            public void onAddImage(int position) {
                try {
                    // Without storage read permission, a request is launched and this tap ends
                    // there; the picker opens only on a later tap once the permission is held.
                    if (!PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder permission = PermissionX.init((FragmentActivity) activity2).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permission.explainReasonBeforeRequest();
                        permission.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了"));
                        permission.request((allGranted, grantedList, deniedList2) -> {
                            if (!allGranted) {
                                MessageUtils.showToast("海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启存储权限。");
                            }
                        });
                        return;
                    }
                } catch (Exception e2) {
                }
                // Taps that RequestThrottle reports as duplicates for this key are dropped.
                if (RequestThrottle.isDuplicateRequest("AppointmentCoachActivity_addImage")) {
                    return;
                }
                // Open the gallery picker shortly after, replacing any pending request
                if (AppointmentCoachActivity.this.imageHandler.hasMessages(1001)) {
                    AppointmentCoachActivity.this.imageHandler.removeMessages(1001);
                }
                // imageHandler turns message 1001 into a gallery pick with request code 2001,
                // whose result is handled in onActivityResult.
                AppointmentCoachActivity.this.imageHandler.sendEmptyMessageDelayed(1001, 100);
            }
        });
        imageList.setAdapter(imageAdapter);
        // Four images per row.
        imageList.setLayoutManager(new GridLayoutManager(this, 4));

        reservedAdapter = new AppointmentReservedAdapter(this, reservedAppointments);
        // The reserved adapter's delete action does not cancel directly; it records the position
        // and asks for confirmation first.
        reservedAdapter.setOnDeleteListener(position -> onReservedSelected(position));
        reservedList.setAdapter(reservedAdapter);
        reservedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Both are shown until the reserved request answers; updateReservedVisibility then hides
        // them if the list is empty.
        reservedView.setVisibility(View.VISIBLE);
        reservedList.setVisibility(View.VISIBLE);

        // The popup and its slot adapter must exist before any weekday is selected, because
        // selectWeekday notifies timeSlotAdapter.
        initTimePopup();
    }

    /**
     * Builds the slot popup only once; later calls change nothing.
     */
    private void initTimePopup() {
        if (timePopup == null) {
            timePopup = new PopupWindow(activity2);
            View popView = View.inflate(activity2, R.layout.pop_layout_live_sort, null);
            timePopup.setContentView(popView);
            RecyclerView recyclerView = popView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The popup fills the screen over a translucent backdrop, so a tap on its root view
            // outside the list dismisses it.
            popView.setOnClickListener(v -> onTimePopupClick(v));
            // Picking a slot only updates the time label and closes the popup; submitAppointment
            // later reads the slot through timeSlotAdapter.getSelectedPosition().
            timeSlotAdapter = new AppointmentAdapter(activity2, timeSlots, (position, data) -> onTimeSlotSelected(position, data));
            recyclerView.setAdapter(timeSlotAdapter);
            timePopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
            timePopup.setOutsideTouchable(true);
            timePopup.setFocusable(true);
            timePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            timePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Dismissal by any route restores the collapsed arrow icon that showTimePopup swapped
            // out.
            timePopup.setOnDismissListener(() -> onTimePopupDismiss());
        }
    }

    private void onTimePopupClick(View view) {
        timePopup.dismiss();
    }

    private void onTimeSlotSelected(int position, AppointmentBean data) {
        // The label is start and end joined by a dash; for example, a slot from 09:00 to 09:30
        // shows 09:00-09:30.
        appointmentTimeView.setText(data.getStartTime() + "-" + data.getEndTime());
        timePopup.dismiss();
    }

    private void onTimePopupDismiss() {
        extendIcon.setImageResource(R.mipmap.icon_more);
    }

    private void onWeekdaySelected(int position) {
        weekdayAdapter.setSelectedPosition(position);
        weekdayAdapter.notifyDataSetChanged();
        selectWeekday(position);
    }

    private void onReservedSelected(int position) {
        selectedReservedIndex = position;
        showCancelDialog();
    }

    /**
     * One listener serves both the time row and the submit button and dispatches on view id.
     */
    private View.OnClickListener clickListener = view -> onViewClick(view);

    private void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_appointment_time) {
            showTimePopup();
        } else if (id == R.id.tv_submit) {
            // Taps that RequestThrottle flags as duplicates for this key are ignored, so a double
            // tap does not rebuild the confirm dialog twice.
            if (!RequestThrottle.isDuplicateRequest("AppointmentCoachActivity_submit")) {
                showBookDialog();
            }
        }
    }

    private void onCancelDialogNo(View view) {
        cancelDialog.dismiss();
        // Clearing the index marks that no cancel is pending.
        selectedReservedIndex = -1;
    }

    private void onCancelDialogClose(View view) {
        cancelDialog.dismiss();
        selectedReservedIndex = -1;
    }

    private void onCancelDialogDismiss(DialogInterface dialog) {
        // Covers dismissal by touching outside the dialog, which bypasses the button handlers.
        selectedReservedIndex = -1;
    }

    /**
     * Only a position recorded from a delete tap sends the request; -1 means nothing was chosen.
     */
    private void onCancelDialogConfirm(View view) {
        cancelDialog.dismiss();
        if (selectedReservedIndex >= 0) {
            cancelAppointment();
        }
    }

    private void onBookDialogConfirm(View view) {
        // The dialog is discarded before the upload starts; submitAppointment reads the selection
        // from the adapters, not from the dialog.
        dismissBookDialog();
        uploadImagesThenSubmit();
    }

    private void onBookDialogCancel(View view) {
        dismissBookDialog();
    }

    private void onBookDialogClose(View view) {
        dismissBookDialog();
    }

    /**
     * Called after a successful booking so that the next request starts with an empty reason and
     * no images.
     */
    private void resetForm() {
        reasonEdit.setText("");
        imagePaths.clear();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Expects a valid position and a weekday with at least one slot, as every weekday built by
     * loadWeekdays has. The first slot becomes selected and is written to the label, so a date
     * with 09:00-09:30 and 10:00-10:30 shows 09:00-09:30 until the user picks another.
     */
    private void selectWeekday(int position) {
        timeSlots.clear();
        timeSlotAdapter.notifyDataSetChanged();

        timeSlots.addAll(weekdays.get(position).getSubscribeRangeList());
        timeSlotAdapter.setSelectedPosition(0);
        timeSlotAdapter.notifyDataSetChanged();

        appointmentTimeView.setText(timeSlots.get(0).getStartTime() + "-" + timeSlots.get(0).getEndTime());
    }

    private void showTimePopup() {
        // Returns early so a second tap while the popup is open does not show it again.
        if (timePopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup(activity2, timePopup, timeLayout, 0, 0);
        // The arrow points up while the popup is open; the dismiss listener puts it back.
        extendIcon.setImageResource(R.mipmap.icon_up);
    }

    private void showCancelDialog() {
        // Built and wired once, then reused for later cancels; its layout is the same one the
        // booking confirm dialog inflates.
        if (cancelDialog == null) {
            View view = LayoutInflater.from(context2).inflate(R.layout.dialog_cancel_appointment, null);
            cancelDialog = new Dialog(context2, R.style.dialog);
            cancelDialog.setContentView(view);
            cancelDialog.setCanceledOnTouchOutside(true);
            DialogUtils.showDialogSafely(cancelDialog);

            view.findViewById(R.id.confirm).setOnClickListener(v -> onCancelDialogConfirm(v));
            view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelDialogNo(v));
            view.findViewById(R.id.iv_cancel).setOnClickListener(v -> onCancelDialogClose(v));

            cancelDialog.setOnDismissListener(dialog -> onCancelDialogDismiss(dialog));
        }
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * Always rebuilds the confirm dialog, because dismissBookDialog nulls the field; its text
     * therefore reflects the current date and time label each time.
     */
    private void showBookDialog() {
        dismissBookDialog();

        if (bookDialog == null) {
            View view = LayoutInflater.from(context2).inflate(R.layout.dialog_cancel_appointment, null);
            bookDialog = new Dialog(context2, R.style.dialog);
            bookDialog.setContentView(view);
            bookDialog.setCanceledOnTouchOutside(true);
            DialogUtils.showDialogSafely(bookDialog);
            TextView content = view.findViewById(R.id.content);
            TextView confirm = view.findViewById(R.id.confirm);
            TextView cancel = view.findViewById(R.id.cancel);
            // The message text and button handlers are set only when the weekday list is non-empty
            // and a weekday position is selected.
            if (weekdays != null &&
                    weekdays.size() > 0 &&
                    weekdayAdapter.getSelectedPosition() >= 0 &&
                    weekdays.get(weekdayAdapter.getSelectedPosition()) != null) {
                String weekday = weekdays.get(weekdayAdapter.getSelectedPosition()).getDate();
                if (TextUtils.isEmpty(weekday)) {
                    weekday = "";
                }
                // The date of the selected weekday and the current time label are joined by a
                // space; an empty date leaves only the leading space and the time.
                String time = weekday + " " + appointmentTimeView.getText().toString();
                content.setText("请确认预约时间：" + (!TextUtils.isEmpty(time) ? time : ""));
                confirm.setText("确认");
                cancel.setText("取消");
                confirm.setOnClickListener(v -> onBookDialogConfirm(v));
                view.findViewById(R.id.cancel).setOnClickListener(v -> onBookDialogCancel(v));
                view.findViewById(R.id.iv_cancel).setOnClickListener(v -> onBookDialogClose(v));
            }
        }
        if (!bookDialog.isShowing()) {
            bookDialog.show();
        }
    }

    /**
     * Launched for a result with request code 2002; the screen sets RESULT_OK after a successful
     * booking or cancel, so the caller can tell something changed.
     */
    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, AppointmentCoachActivity.class);
        intent.putExtra("teacher_id", teacherId);
        activity.startActivityForResult(intent, 2002);
    }

    private void loadWeekdays() {
        // Only the teacher info callbacks dismiss the loading; the reserved list request fired
        // next shows no loading of its own.
        showLoading("获取数据中");
        loadReservedAppointments();
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                dismissLoading();
                if (!response.isSuccessful() || response.body() == null) {
                    MessageUtils.showToast("获取数据失败");
                    return;
                }
                // Old weekdays are dropped before the body is checked for ranges, so an answer
                // with no ranges leaves the weekday list empty and the time label blank.
                weekdays.clear();
                weekdayAdapter.notifyDataSetChanged();
                GuideTeacherInfo guideTeacherInfo = response.body();
                if (guideTeacherInfo.getSubscribeRangeList() == null || guideTeacherInfo.getSubscribeRangeList() == null || guideTeacherInfo.getSubscribeRangeList().size() <= 0) {
                    appointmentTimeView.setText("");
                    return;
                }

                // Group the time ranges by date
                for (AppointmentBean subscribeRangeBean : guideTeacherInfo.getSubscribeRangeList()) {
                    // Each range joins the weekday entry with the same date, or else starts a new
                    // one; ranges dated A, B, A give two weekdays, A with two slots and B with
                    // one. A range with an empty date never matches and always gets an entry of
                    // its own.
                    if (subscribeRangeBean != null) {
                        String date = subscribeRangeBean.getSubscribeDate();
                        boolean foundExistingWeekday = false;
                        if (!TextUtils.isEmpty(date) && weekdays.size() > 0) {
                            for (AppointmentCoachWeekdayBean day : weekdays) {
                                if (day != null) {
                                    // Matching uses exact string equality on the stored date.
                                    if (day.getDate().equals(date)) {
                                        day.getSubscribeRangeList().add(subscribeRangeBean);
                                        foundExistingWeekday = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!foundExistingWeekday) {
                            AppointmentCoachWeekdayBean weekdayBean = new AppointmentCoachWeekdayBean();
                            weekdayBean.setDate(date);
                            weekdayBean.setWeekday(subscribeRangeBean.getWeekDay());
                            weekdayBean.setSubscribeRangeList(new ArrayList<>());
                            weekdayBean.getSubscribeRangeList().add(subscribeRangeBean);
                            weekdays.add(weekdayBean);
                        }
                    }
                }

                // Sorting by the date string needs API 24 for List.sort; on older versions
                // weekdays keep the order in which their dates first appeared. The first weekday
                // is then selected and its slots are loaded into the popup.
                if (weekdays.size() > 0) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        weekdays.sort(Comparator.comparing(AppointmentCoachWeekdayBean::getDate));
                    }
                    weekdayAdapter.setSelectedPosition(0);
                    weekdayAdapter.notifyDataSetChanged();
                    selectWeekday(0);
                }
            }
        });
    }

    /**
     * Asks for the first page, at most ten items, of bookings with this teacher whose status is
     * not_start.
     */
    private void loadReservedAppointments() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teacher_id", teacherId);
        params.put("status", "not_start");
        params.put("limit", 10);
        params.put("offset", 0);
        ServiceCreator.createBearerService(LessonApi.class).getSubscribeRangeHistory(params).enqueue(new Callback<GootsBaseResult<AppointmentBean>>() {
            @Override
            public void onFailure(Call<GootsBaseResult<AppointmentBean>> call, Throwable t) {
                // A failed request empties the list and hides the section rather than keeping
                // earlier bookings.
                reservedAppointments.clear();
                reservedAdapter.notifyDataSetChanged();
                updateReservedVisibility();
            }

            @Override
            public void onResponse(Call<GootsBaseResult<AppointmentBean>> call, Response<GootsBaseResult<AppointmentBean>> response) {
                // Any answer replaces the list; only a successful body with at least one item
                // refills it.
                reservedAppointments.clear();
                reservedAdapter.notifyDataSetChanged();
                if (response.isSuccessful() && response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                    reservedAppointments.addAll(response.body().getItems());
                    reservedAdapter.notifyDataSetChanged();
                    reservedAdapter.notifyDataSetChanged();
                }
                updateReservedVisibility();
            }
        });
    }

    private void updateReservedVisibility() {
        // The heading and the list share one condition, so they appear and disappear together.
        reservedView.setVisibility(reservedAppointments.size() > 0 ? View.VISIBLE : View.GONE);
        reservedList.setVisibility(reservedAppointments.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void cancelAppointment() {
        Map<String, Object> params = new HashMap<String, Object>();
        // selectedReservedIndex must still point into reservedAppointments; the booking's date and
        // times identify the slot to release, and week_day is sent as 0.
        AppointmentBean reservedItem = reservedAppointments.get(selectedReservedIndex);
        params.put("subscribe_date", reservedItem.getSubscribeDate());
        params.put("week_day", 0);
        params.put("start_time", reservedItem.getStartTime());
        params.put("end_time", reservedItem.getEndTime());
        showLoading();
        ServiceCreator.createBearerService(LessonApi.class).cancelSubscribe(teacherId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The pending index is cleared on every outcome of the request.
                selectedReservedIndex = -1;
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                selectedReservedIndex = -1;
                if (!response.isSuccessful()) {
                    MessageUtils.showToast("取消预约失败");
                    return;
                }
                MessageUtils.showToast("取消预约成功");
                setResult(RESULT_OK);
                // Reloading the teacher info also reloads the reserved list, whose callback sets
                // the section visibility again once it answers.
                loadWeekdays();
                updateReservedVisibility();
            }
        });
    }

    private void submitAppointment() {
        Map<String, Object> params = new HashMap<>();
        // The date, weekday and slot all come from the positions currently selected in the two
        // adapters.
        AppointmentCoachWeekdayBean weekday = weekdays.get(weekdayAdapter.getSelectedPosition());
        params.put("subscribe_date", weekday.getDate());
        params.put("week_day", weekday.getWeekday());
        AppointmentBean bean = timeSlots.get(timeSlotAdapter.getSelectedPosition());
        params.put("start_time", bean.getStartTime());
        params.put("end_time", bean.getEndTime());
        params.put("subscribe_reason", reasonEdit.getText().toString());
        // attachments was filled by uploadImagesThenSubmit just before this call; the key is left
        // out when there are none.
        if (attachments != null && attachments.size() > 0) {
            params.put("attachments", attachments);
        }
        showLoading();
        ServiceCreator.createBearerService(LessonApi.class).subscribeMaster(teacherId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    // Success clears the form and reloads both lists, so the new reservation
                    // appears and the slot lists refresh.
                    resetForm();
                    MessageUtils.showToast("预约成功");
                    loadWeekdays();
                    setResult(RESULT_OK);
                } else if (response.code() == 400) {
                    StringBuilder sb = new StringBuilder("预约失败，");
                    try {
                        GootsError400Result errorResult = GsonUtils.fromJson(response.errorBody().string(), GootsError400Result.class);
                        if (errorResult != null && !TextUtils.isEmpty(errorResult.getErrorMessage())) {
                            MessageUtils.showToast(sb.append(errorResult.getErrorMessage()).toString());
                        } else {
                            MessageUtils.showToast("预约失败，请重试。");
                        }
                    } catch (IOException e2) {
                        MessageUtils.showToast("预约失败，请重试。");
                    }
                    return;
                } else {
                    MessageUtils.showToast("预约失败，请重试。");
                }
            }
        });
    }

    /**
     * Server-side descriptions of the uploaded images, rebuilt on each submit.
     */
    private List<AttachUploadInfo> attachments = new ArrayList<AttachUploadInfo>();

    private void uploadImagesThenSubmit() {
        // With images, the booking is posted only from onAllUploaded; a failed upload ends the
        // flow with a toast, and nothing is sent.
        if (imagePaths != null && imagePaths.size() > 0) {
            List<Ks3Util.UploadItem> items = new ArrayList<Ks3Util.UploadItem>();
            for (String path : imagePaths) {
                items.add(new Ks3Util.UploadItem(path));
            }
            Ks3Util.uploadFileList(items, new Ks3Util.UploadListListener() {
                @Override
                public void onUploadFailed(List<Ks3Util.UploadItem> items) {
                    dismissLoading();
                    MessageUtils.showToast("图片上传失败，请重试。");
                }

                @Override
                public void onAllUploaded(List<Ks3Util.UploadItem> items) {
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    attachments.clear();
                    if (items != null && items.size() > 0) {
                        for (Ks3Util.UploadItem uploadItem : items) {
                            // Items without a result are skipped, so attachments can hold fewer
                            // entries than the images picked.
                            if (uploadItem.getResult() != null) {
                                attachments.add(AttachUploadInfo.getAttachUploadInfo(uploadItem.getResult()));
                            }
                        }
                    }
                    submitAppointment();
                }
            });
        } else {
            // Cleared so that attachments from an earlier submit are not sent again.
            attachments.clear();
            submitAppointment();
        }
    }

    /**
     * Sets bookDialog to null even when it was not showing, which forces showBookDialog to rebuild
     * it.
     */
    private void dismissBookDialog() {
        if (bookDialog != null) {
            if (bookDialog.isShowing()) {
                bookDialog.dismiss();
            }
            bookDialog = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1001) {
                return;
            }
            Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2001 ties the pick result to onActivityResult below.
            startActivityForResult(picIntent, 2001);
        }
    };

    @Override
    protected void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is RESULT_OK, and 2001 is the gallery pick; any other result is ignored.
        if (i2 == -1 && i == 2001) {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // BitmapUtils resolves the content Uri to a file path; an empty path means no
                    // image is added.
                    String path = BitmapUtils.getFilePath(activity2, uri);
                    // At most five images can be attached
                    if (!TextUtils.isEmpty(path) && imagePaths.size() < 5) {
                        // Once five images are held, further picks are dropped without any
                        // message.
                        imagePaths.add(path);
                        LogUtils.errorToFile("AppointmentCoachActivity onActivityResult path=" + path);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
