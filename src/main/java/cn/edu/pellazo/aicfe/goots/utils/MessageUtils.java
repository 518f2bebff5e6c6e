/*
 * Shows short messages as a single shared Toast or as a full-screen dialog that dismisses itself.
 * The Toast, the dialog and its two text views are static fields shared by every caller.
 * showDialog posts a message to the class's Handler, and the handler shows the dialog with the
 * text centred or at the bottom, then queues a delayed dismiss message that hides it again.
 * initDialog must run before the dialog is shown; showDialog takes care of that when the dialog is
 * null.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.hd.R;

public class MessageUtils {
	/**
	 * One Toast is reused so that a new message replaces the visible text instead of stacking
	 * another toast.
	 */
	private static Toast toast;
	private static Dialog dialog;
	private static TextView bottomText;
	private static TextView centerText;

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();

			// Clearing the field makes the next showDialog inflate a new dialog with the context
			// passed in then.
			dialog = null;
		}
	}

	public static void initDialog(Context mContext) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_toast, null);

		dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		dialog.setContentView(contentView);
		// Also lets the user close the dialog early by touching outside it; the delayed dismiss
		// then finds it already hidden and does nothing.
		dialog.setCanceledOnTouchOutside(true);

		bottomText = (TextView) contentView.findViewById(R.id.tv_bottom);
		centerText = (TextView) contentView.findViewById(R.id.tv_center);
	}

	public static void showToast(int message) {
		if (toast == null) {
			// The first call fixes the context used for every later call: the application context
			// here, or the caller's application context in the overloads below.
			toast = Toast.makeText(MyApplication.appContext, message,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}

		toast.show();
	}

	private static void showDialogResource(int gravity, int message, int delay) {
		try {
			// Any exception, such as the dialog being null after dismissDialog, is caught and
			// printed. This path makes one text view visible but does not hide the other.
			dialog.show();

			if (gravity == Gravity.CENTER) {
				centerText.setVisibility(View.VISIBLE);
				centerText.setText(message);
			} else {
				bottomText.setVisibility(View.VISIBLE);
				bottomText.setText(message);
			}

			// The delay is in milliseconds and is measured from when the dialog is shown, not from
			// when showDialog was called.
			handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showDialogText(int gravity, String message, int delay) {
		try {
			dialog.show();

			if (gravity == Gravity.CENTER) {
				centerText.setVisibility(View.VISIBLE);
				centerText.setText(message);
				bottomText.setVisibility(View.GONE);
			} else {
				bottomText.setVisibility(View.VISIBLE);
				bottomText.setText(message);
				centerText.setVisibility(View.GONE);
			}

			handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context mContext, int message) {
		Context applicationContext = mContext.getApplicationContext();
		
		if (toast == null) {
			toast = Toast
					.makeText(applicationContext, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}

		toast.show();
	}

	public static void showToast(Context mContext, String message) {
		Context applicationContext = mContext.getApplicationContext();

		if (toast == null) {
			toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}

		toast.show();
	}

	public static void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.appContext, message,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}

		toast.show();
	}

	public static void showDialog(Context mContext, int gravity, int message,
			int delay) {
		if (dialog == null) {
			initDialog(mContext);
		}

		// A dialog that is already showing is closed first, so the new message replaces it. An
		// earlier delayed dismiss is still pending and can close the new dialog early.
		if (dialog.isShowing())
			dialog.dismiss();

		Message msg = new Message();
		msg.what = HANDLER_DIALOG_SHOW;
		msg.obj = new DialogMessage(gravity, message, delay);
		
		// The dialog is shown from the handler's looper rather than directly in the calling
		// thread.
		handler.sendMessage(msg);
	}

	private static final int HANDLER_DIALOG_DISMISS = 0x0111;
	private static final int HANDLER_DIALOG_SHOW = 0x0112;
	@SuppressLint("HandlerLeak")
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				DialogMessage message = (DialogMessage) msg.obj;
				// A non-empty text takes priority over a resource id; with no text and an id of 0,
				// nothing is shown.
				if (!TextUtils.isEmpty(message.message))
					showDialogText(message.gravity, message.message,
							message.delay);
				else if (message.message_id != 0)
					showDialogResource(message.gravity, message.message_id,
							message.delay);
				break;

			case HANDLER_DIALOG_DISMISS:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// Both views are hidden so the next show starts with only the requested
					// position visible.
					bottomText.setVisibility(View.GONE);
					centerText.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	static class DialogMessage {
		private int gravity;
		private String message;
		private int message_id;
		private int delay;

		/**
		 * Only the resource id is set, so the text field stays null and the handler takes the
		 * resource path.
		 */
		public DialogMessage(int gravity, int message_id, int delay) {
			this.gravity = gravity;
			this.message_id = message_id;
			this.delay = delay;
		}

	}

}
