/*
 * Static factory helpers that build and style the app's dialogs. Most of them wire their buttons
 * so that a tap dismisses the dialog and then forwards the clicked View to the caller's listener.
 * The compact message dialogs use the small dialog style and are shown at once through
 * showDialogSafely. That method walks the dialog's Context chain back to its Activity and will not
 * show the dialog if that Activity is missing or finishing. The full-screen variants stretch the
 * window over the whole screen with a tinted background. Apart from the select-mode dialog, which
 * shows itself, they are returned unshown, and each one resets the host Activity window's alpha to
 * 1.0 when dismissed. Callers that share one listener across several buttons tell them apart by
 * the id of the View passed in.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.GuideTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static methods and no fields, so each dialog's state lives in the returned Dialog and
 * in the closures its listeners capture.
 */
public class DialogUtils {

    /**
     * 判断dialog绑定的Activity是否被回收或者finish
     * 如果已经被回收或者finsh，则不显示dialog
     * 否则显示
     * @param dialog 需要显示的Dialog
     */
    public static void showDialogSafely(Dialog dialog){
        // A null dialog, or one already showing, is ignored, so a second call on a visible dialog
        // does nothing instead of calling show() again.
        if(dialog != null && !dialog.isShowing()){
            Activity activity = getActivityFromDialog(dialog);
            // A null Activity means the Context chain held no Activity, for example an application
            // context. In that case, or while the Activity is finishing, the dialog is not shown
            // and the refusal is logged to file instead.
            if(activity == null || activity.isFinishing()){
                String tip = "Dialog shown failed:The Dialog bind's Activity was recycled or finished!";
                LogUtils.errorToFile(tip);
                return;
            }
            dialog.show();
        }
    }

    /**
     * 选择上课模式的dialog
     */
    public static Dialog createSelectModeDialog(final Activity activity, View.OnClickListener listener, DialogInterface.OnKeyListener dismissListener) {
        // Uses the full-screen style. The layout params below make the window fill the screen from
        // its top-left corner.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_mode, null);
        ScreenUtils.setViewStatusBarPadding(activity, dialogView, R.id.rl_base_main);
        Window window = dialog.getWindow();
        // MATCH_PARENT width and height, TOP gravity and zero x and y offsets pin the window to
        // the top of the screen and fill it. Alpha 1 keeps the dialog itself fully opaque.
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        // Clearing the decor view's padding removes the default inset, so the inflated layout
        // reaches the window edges.
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        // Back and outside touches cannot cancel it. Key events, back included, reach only the
        // caller's dismissListener, which decides whether to close.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(dismissListener);
        // On every dismissal the host Activity window's alpha is set back to 1.0, undoing any
        // dimming a caller applied to that window.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp =window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        //4.2以上版本判断activity是否销毁，未销毁才显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()) {
            showDialogSafely(dialog);
        }
        // Listeners are attached after the dialog may already be visible. Both mode buttons share
        // one handler, so the caller tells them apart by v.getId().
        TextView tvDouble = dialogView.findViewById(R.id.tv_double);
        TextView tvSame = dialogView.findViewById(R.id.tv_same);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then forwards the click. A null listener means the buttons
                // only close the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        tvDouble.setOnClickListener(clickListener);
        tvSame.setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * 微课评价--未选中样式
     */
    private static void setUnselectedStyle(TextView textView) {
        // Outlined pill background with teal text. Paired with setSelectedStyle so that exactly
        // one option in a group looks chosen.
        textView.setBackgroundResource(R.drawable.shape_radius100_base);
        textView.setTextColor(Color.parseColor("#2ec4a9"));
    }

    /**
     * 微课评价--选中样式
     */
    private static void setSelectedStyle(TextView textView) {
        // Solid filled background with white text, the counterpart of setUnselectedStyle.
        textView.setBackgroundResource(R.drawable.shape_radius100_2cc2bc_solid);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Builds, shows and returns the version dialog. isNewVesion chooses between the update variant
     * and the up-to-date variant, and versionCode decides whether an update may be dismissed.
     */
    public static Dialog createVersionCheckDialog(Context context,boolean isNewVesion,String versionCode,String time,String content,View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check_version, null, false);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its size is set, so the width and height below are applied to
        // a window that is already visible.
        showDialogSafely(dialog);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Fixed size of 272 by 284 dp, converted to pixels because window layout params are in
        // pixels.
        lp.width = DensityUtils.dpToPx(272f);
        lp.height = DensityUtils.dpToPx(284f);
        dialog.getWindow().setAttributes(lp);

        TextView title = dialogView.findViewById(R.id.tv_title);
        TextView tvTime = dialogView.findViewById(R.id.tv_time);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        TextView cancelText = dialogView.findViewById(R.id.tv_cancel);
        View divider = dialogView.findViewById(R.id.divider);
        TextView okText = dialogView.findViewById(R.id.tv_ok);

        if(isNewVesion){
            title.setText(R.string.new_version);
            // Only the exact string "0" makes the cancel button and divider visible and keeps the
            // dialog cancelable. Any other code turns off cancelling by back and by outside touch.
            if (versionCode.equals("0")) {
                cancelText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            okText.setText(R.string.update_immediate);
        }else{
            // The up-to-date variant hides the cancel button and divider, leaving a single
            // acknowledgement button.
            title.setText(R.string.not_new_version);
            cancelText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            okText.setText(R.string.service_holiday_ok);
        }

        // The label is built as the update-date heading, a newline, the date, a blank line, then
        // the content heading. For example, it ends up as 更新日期：, a newline, the date, two
        // newlines, then 更新内容：.
        StringBuilder builder = new StringBuilder();
        builder.append("更新日期：\n");

        //时间格式化
        try {
            // parseTime followed by formatMillis rewrites the timestamp as a year-month-day date.
            // If either call throws, the raw time string is appended instead, so a date line is
            // present on both paths.
            builder.append(DateTimeUtils.formatMillis(DateTimeUtils.parseTime(time),"yyyy年MM月dd日"));
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(time);
        }

        builder.append("\n\n").append("更新内容：");
        tvTime.setText(builder);

        // Concatenating with an empty string turns a null content into the text "null" instead of
        // throwing.
        tvContent.setText(content + "");
        // ScrollingMovementMethod lets long release notes scroll inside the TextView, whose dialog
        // has a fixed height.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        // OK and cancel share one handler, so the listener distinguishes them by the clicked
        // View's id.
        okText.setOnClickListener(clickListener);

        cancelText.setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * 推荐学习资源dialog
     */
    public static Dialog createLearningResourceDialog(Activity activity, View.OnClickListener listener) {
        // Returned unshown. Unlike the other full-screen dialogs, it can be cancelled by back or
        // by an outside tap.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_learning_resource, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        // "#50000000" is black at alpha 0x50 (80 of 255, about 31%), a darker tint than the 0x20
        // used by the other full-screen dialogs.
        window.getDecorView().setBackgroundColor(Color.parseColor("#50000000"));
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dialogInterface -> {
            Window window1 = activity.getWindow();
            WindowManager.LayoutParams lp1 =window1.getAttributes();
            lp1.alpha = 1.0f;
            window1.setAttributes(lp1);
        });

        CheckBox checkBox = dialogView.findViewById(R.id.cb_nomore);
        View tvCancel = dialogView.findViewById(R.id.tv_cancel);
        // Each of the three buttons stores the checkbox state under
        // recommend_learning_resource_nomore before dismissing. A back press or outside tap
        // dismisses the dialog without writing that value.
        tvCancel.setOnClickListener(view -> {
            AppPreferences.getInstance().saveValueWithContext(activity,"recommend_learning_resource_nomore",checkBox.isChecked());
            dialog.dismiss();
        });
        View closeView = dialogView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(view -> {
            AppPreferences.getInstance().saveValueWithContext(activity,"recommend_learning_resource_nomore",checkBox.isChecked());
            dialog.dismiss();
        });
        View tvOk = dialogView.findViewById(R.id.tv_ok);
        // Only the OK button forwards to the listener. Cancel and close just save the value and
        // dismiss.
        tvOk.setOnClickListener(view -> {
            AppPreferences.getInstance().saveValueWithContext(activity,"recommend_learning_resource_nomore",checkBox.isChecked());
            dialog.dismiss();
            if(listener!=null){
                listener.onClick(view);
            }
        });
        return dialog;
    }

    /**
     * 微课难度评价dialog
     */
    public static Dialog createMicroCourseLevelDialog(final Activity activity, final View.OnClickListener listener, SimpleRatingBar.RatingChangeListener ratingChangeListener) {
        // Returned unshown and not cancelable. Nothing in this method ever dismisses it, so
        // closing is left to the caller, which receives every click, including the close icon's.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_micro_course_level, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        // "#20000000" is black at alpha 0x20 (32 of 255, about 13%), a light tint over the screen
        // behind the content.
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp =window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        final TextView tvEasy = dialogView.findViewById(R.id.tv_easy);
        final TextView tvModerate = dialogView.findViewById(R.id.tv_moderate);
        final TextView tvDifficult = dialogView.findViewById(R.id.tv_difficult);
        TextView tvUseful = dialogView.findViewById(R.id.tv_useful);
        TextView tvUnuseful = dialogView.findViewById(R.id.tv_unuseful);
        SimpleRatingBar simpleRatingBar = dialogView.findViewById(R.id.rating_bar);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller hears about the click before the highlight changes, so inside the
                // listener the old selection styles are still in place.
                if (listener!=null) {
                    listener.onClick(v);
                }
                // The easy, moderate and difficult buttons form one three-way group, and
                // useful/unuseful form a second pair. Selecting one restyles the others in its
                // group, so each group shows a single highlighted choice. For example, tapping
                // moderate after easy leaves easy outlined and moderate filled. The close icon
                // matches no case and only reaches the listener.
                switch (v.getId()){
                    case R.id.tv_easy:
                        setSelectedStyle(tvEasy);
                        setUnselectedStyle(tvModerate);
                        setUnselectedStyle(tvDifficult);
                        break;

                    case R.id.tv_moderate:
                        setUnselectedStyle(tvEasy);
                        setSelectedStyle(tvModerate);
                        setUnselectedStyle(tvDifficult);
                        break;

                    case R.id.tv_difficult:
                        setUnselectedStyle(tvEasy);
                        setUnselectedStyle(tvModerate);
                        setSelectedStyle(tvDifficult);
                        break;

                    case R.id.tv_useful:
                        setSelectedStyle((TextView) v);
                        setUnselectedStyle(tvUnuseful);
                        break;

                    case R.id.tv_unuseful:
                        setUnselectedStyle(tvUseful);
                        setSelectedStyle((TextView) v);
                        break;
                }
            }
        };
        tvEasy.setOnClickListener(clickListener);
        tvModerate.setOnClickListener(clickListener);
        tvDifficult.setOnClickListener(clickListener);
        tvUseful.setOnClickListener(clickListener);
        tvUnuseful.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        // Rating changes go straight to the caller's listener and do not pass through
        // clickListener.
        simpleRatingBar.setOnRatingBarChangeListener(ratingChangeListener);
        return dialog;
    }

    /**
     * 微课评价dialog
     */
    public static Dialog createMicroCourseUsefulDialog(final Activity activity, final View.OnClickListener listener) {
        // Returned unshown. Unlike the difficulty dialog, each of its three buttons dismisses it
        // before forwarding the click.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_micro_course_useful, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp =window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        final TextView tvUseful = dialogView.findViewById(R.id.tv_useful);
        final TextView tvUnuseful = dialogView.findViewById(R.id.tv_unuseful);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        // Useful, unuseful and close all share this handler, so the listener decides what each one
        // means from v.getId().
        View.OnClickListener clickListener = v -> {
            dialog.dismiss();
            if (listener!=null) {
                listener.onClick(v);
            }
        };
        tvUseful.setOnClickListener(clickListener);

        tvUnuseful.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * A single-button notice that is shown immediately. Back and outside touches are disabled, so
     * the user can close it only through its confirm button.
     */
    public static Dialog createOneExitDialog(Context context, String content, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null, false);
        final Dialog dialog = new Dialog(context,R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        // A null content keeps whatever text the layout defines.
        if (content != null) {
            tvContent.setText(content);
        }

        TextView confirm = dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 一个按钮，自定按钮文字
     */
    public static Dialog createOneExitDialogWithButton(Context context, String content, String text, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null, false);
        final Dialog dialog = new Dialog(context,R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        if (content != null) {
            tvContent.setText(content);
        }

        final TextView confirm = dialogView.findViewById(R.id.confirm);
        // Replaces the confirm button's layout params with centered wrap-content FrameLayout
        // params and sets the caller's label, so the button shrinks to fit its text and sits
        // centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        confirm.setLayoutParams(lp);
        confirm.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Same shape as createOneExitDialog but with a different layout. setCancelable is never
     * called, so back still cancels the dialog without calling the listener, while outside touches
     * do not.
     */
    public static Dialog createOneButtonDialog(Context context, String content, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_btn, null, false);
        final Dialog dialog = new Dialog(context,R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        if (content != null) {
            tvContent.setText(content);
        }

        TextView confirm = dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 一个白色按钮
     */
    public static Dialog createWhiteButtonDialog(Context context, String content, String buttonName, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null, false);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        if (content != null) {
            tvContent.setText(content);
        }

        // The default confirm button is hidden, and confirm_white from the same layout takes its
        // place with the caller's label.
        View view = dialogView.findViewById(R.id.confirm);
        view.setVisibility(View.GONE);

        final TextView confirm = dialogView.findViewById(R.id.confirm_white);
        confirm.setText(buttonName);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 宣传海报dialog
     */
    public static Dialog createPosterDialog(final Activity activity, String url, final View.OnClickListener listener) {
        // Returned unshown and not cancelable. The user closes it through the close icon or by
        // tapping the poster.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_poster, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp =window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        // The close icon only dismisses. Tapping the poster image dismisses and then forwards the
        // click to the listener.
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView ivCover = dialogView.findViewById(R.id.iv_cover);
        // Glide loads the url into the cover with 30 px rounded corners. The placeholder icon
        // shows while loading, and the same icon stays if the load fails.
        Glide.with(ivCover)
                .load(url)
                .error(R.mipmap.icon_banner_placeholder)
                .placeholder(R.mipmap.icon_banner_placeholder)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(30)))
                .into(ivCover);
        ivCover.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * 学科dialog
     */
    public static Dialog createSubjectDialog(final Activity activity, SearchPopGridAdapter.OnItemSelectedListener listener) {
        // Returned unshown. Back and outside touches are disabled, so the user closes it only
        // through the close icon.
        final Dialog mFilterDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_subject, null);
        Window window = mFilterDialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0,0,0,0);
        mFilterDialog.setContentView(dialogView);
        mFilterDialog.setCancelable(false);
        mFilterDialog.setCanceledOnTouchOutside(false);
        mFilterDialog.setOnDismissListener(dialog -> {
            Window window1 = activity.getWindow();
            WindowManager.LayoutParams lp1 =window1.getAttributes();
            lp1.alpha = 1.0f;
            window1.setAttributes(lp1);
        });
        dialogView.findViewById(R.id.iv_close).setOnClickListener(view -> mFilterDialog.dismiss());
        GridView moreOptionsGrid = dialogView.findViewById(R.id.gridview);
        // The subject names are laid out in a grid of three columns.
        moreOptionsGrid.setNumColumns(3);
        String[] screen_subject = ResourceUtils.getStringArray(activity, ResourceUtils.defaultKey, R.array.screen_subject_search); //检索学科

        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // removing. Each remove(Object) call drops only the first matching entry and does nothing
        // when the name is absent. For example, [A, 思想品德, B] becomes [A, B].
        List<String> strings = new ArrayList<>(Arrays.asList(screen_subject));
        strings.remove("思想品德");
        strings.remove("思想政治");
        SearchPopGridAdapter searchPopGridAdapter = new SearchPopGridAdapter(activity,
                strings.toArray(new String[strings.size()]));
        // Item selections go to the caller's listener. Nothing here dismisses the dialog when an
        // item is selected.
        searchPopGridAdapter.setListener(listener);
        moreOptionsGrid.setAdapter(searchPopGridAdapter);
        return mFilterDialog;
    }

    /**
     * 推荐老师dialog
     */
    public static Dialog createRecommendTeacherDialog(final Activity activity, List<GuideTeacherInfo> list, ItemClickListener clickListener, GuideTeacherAdapter.OnGuideTeacherClickListener onSelectTeacherClickListener) {
        // Returned unshown and not cancelable. Only the close icon shown here dismisses it.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_teacher, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.alpha = 1;
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;//设置y坐标
        lp.x=0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0,0,0,0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialog1 -> {
            Window window12 = activity.getWindow();
            WindowManager.LayoutParams lp12 =window12.getAttributes();
            lp12.alpha = 1.0f;
            window12.setAttributes(lp12);
        });
        dialogView.findViewById(R.id.iv_close).setOnClickListener(view -> dialog.dismiss());
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A null or empty list leaves the RecyclerView without an adapter, so the dialog shows no
        // rows.
        if(list!=null && list.size()>0){
            List<GuideTeacherInfo> list2 = list;
            // A list longer than three is cut to its first four entries. For example, 5 items
            // become items 0 to 3, 4 items stay all 4, and 3 or fewer are used as they are.
            // subList returns a view backed by the caller's list, not a copy.
            if(list.size()>3){
                list2 = list.subList(0,4);
            }
            GuideTeacherAdapter adapter = new GuideTeacherAdapter(activity,list2);
            adapter.setItemClickListener(clickListener);
            adapter.setTeacherClickListener(onSelectTeacherClickListener);
            recyclerView.setAdapter(adapter);
        }
        return dialog;
    }

    /**
     * Shown immediately. Both buttons dismiss and pass their View to the same listener, so the
     * caller must check v.getId() to tell confirm from cancel. An outside tap or back press closes
     * the dialog without any callback.
     */
    public static Dialog createTwoButtonDialog(Context context, String content, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null, false);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        if (content != null) {
            tvContent.setText(content);
        }

        TextView confirm = dialogView.findViewById(R.id.confirm);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 自定义取消和确定按钮文字
     */
    public static Dialog createTwoButtonDialogWithText(Context context, String content, String cancelText, String confirmText, View.OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null, false);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        showDialogSafely(dialog);

        TextView tvContent = dialogView.findViewById(R.id.content);
        if (content != null) {
            tvContent.setText(content);
        }

        TextView confirm = dialogView.findViewById(R.id.confirm);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        // A null or empty label keeps the layout's default text for that button.
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        if(!TextUtils.isEmpty(cancelText)){
            cancel.setText(cancelText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 根据Dialog获取对应的Activity
     */
    private static Activity getActivityFromDialog(Dialog dialog){
        Context context = dialog.getContext();
        // Unwraps ContextThemeWrapper layers, such as a theme wrapper around the Context, until an
        // Activity turns up.
        while(context!=null){
            // Activity is checked first because an Activity is itself a ContextThemeWrapper.
            // Testing the wrapper first would unwrap past the Activity.
            if(context instanceof Activity){
                return (Activity)context;
            }
            // Any other kind of Context, such as an Application or a plain ContextWrapper, ends
            // the search with null, and showDialogSafely then refuses to show the dialog.
            if(!(context instanceof ContextThemeWrapper)){
                return null;
            }
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        return null;
    }
}
