/*
 * Measures the soft keyboard's height for an Activity using an invisible popup that is zero pixels
 * wide and fills the height of the screen. The constructor shows it at the top-left of the decor
 * view by posting to that view. On each layout pass of the popup's content view, the code
 * subtracts the bottom of the visible display frame from the decor view height and sends the
 * result, clamped at zero, to the listener.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

/** 通过一个宽度为0的PopupWindow监听全局布局变化，计算软键盘的高度
 * <pre>
 *   通过setListener()设置监听，height即为软键盘的高度</pre>
 */
public class HeightProvider extends PopupWindow 
		implements ViewTreeObserver.OnGlobalLayoutListener {
	private Activity activity;
	private HeightListener listener;
	private View view;
	public HeightProvider(Activity activity) {
		super(activity);
		this.activity = activity;
		view = new View(activity);
		setContentView(view);
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		setBackgroundDrawable(new ColorDrawable(0));  
		this.setWidth(0);  
		this.setHeight(LayoutParams.FILL_PARENT);  
		// With adjust-resize the popup shrinks above the keyboard, so the bottom of its visible
		// frame rises by the keyboard's height.
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		show();  
	}
	
	private void show() {
		LogUtils.errorToFile("HeightProvider init");
		if(isShowing()) {
			return;
		}
		final View decorView = activity.getWindow().getDecorView();
		if(decorView == null) {
			return;
		}
		try {
			// Posting delays the show until queued UI work runs; the finishing check then skips an
			// activity that is closing.
			decorView.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(activity != null && !activity.isFinishing()) {
							showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
						}
					} catch (Exception e) {}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
			try {
				// If posting threw, the show is retried once after 1000 ms.
				decorView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if(activity != null && !activity.isFinishing()) {
								showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
							}
						} catch (Exception e) {}
					}
				},1000);
			} catch (Exception e2) {}
		}
	}
	
	public void setListener(HeightListener listener) {
	    this.listener = listener;
	}
	
	@Override
	public void onGlobalLayout() {	
	    int screenHeight = activity.getWindow().getDecorView().getHeight();
	    
	    Rect rect = new Rect();
	    view.getWindowVisibleDisplayFrame(rect);
	    
	    // Example: decor height 2000 and frame bottom 1200 give 800; a bottom past 2000 gives a
	    // negative value, reported as 0.
	    int softInputViewHeight = screenHeight - (rect.bottom);//软键盘高度
	    
	    if (null != listener) {
	        listener.onHeightChanged(Math.max(0, softInputViewHeight));
	    }
	}
	
	/** height为软键盘的高度 **/
	public interface HeightListener {
		void onHeightChanged(int height);
	}
}
