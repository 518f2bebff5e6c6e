/*
 * A search input that inflates a layout holding an EditText, a delete icon and a background
 * container into this RelativeLayout. The view registers itself as the EditText's text, focus and
 * key listener and forwards each event to one optional InputEventListener, while it also shows or
 * hides the delete icon based on whether the text is empty. Tapping the delete icon empties the
 * field, which runs the text callbacks first, then calls the optional OnClearListener. Hint,
 * initial text and background come from XML attributes read in the constructor once the child
 * views exist; the remaining setters pass straight through to the EditText.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.Styleable;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;

/**
 * 自定义search输入框
 */

public class SearchEditTextView extends RelativeLayout implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private Context context;
    private View contentView;
    private EditText editText;
    private ImageView delImage;
    private InputEventListener editListener;
    private OnClearListener clearListener;
    private RelativeLayout aiSearchLayout;

    private String initialText;
    private String hint;
    private int backgroundRes;

    public SearchEditTextView(Context context) {
        this(context, null);
    }

    public SearchEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before applyAttributes, because applyAttributes writes into editText and
     * aiSearchLayout. Without attrs, backgroundRes keeps its default of 0, and
     * setBackgroundResource(0) leaves the container without a background.
     */
    public SearchEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    Styleable.SearchEditTextView);
            // indices: 0 = background resource, 1 = hint, 2 = text
            hint = a.getString(1);
            initialText = a.getString(2);
            backgroundRes = a.getResourceId(0, R.drawable.edit_text_background_search);
            a.recycle();
        }
        applyAttributes();
    }

    private void initView() {
        // Inflating with a null root means the layout params of the layout's root are dropped, and
        // addView gives it default params instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_search_edit, null, false);
        aiSearchLayout=(RelativeLayout)contentView.findViewById(R.id.rl_ai_search);
        ImageView searchImg = (ImageView) contentView.findViewById(R.id.search_img);
        delImage = (ImageView) contentView.findViewById(R.id.search_del_img);
        editText = (EditText) contentView.findViewById(R.id.search_edit);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnKeyListener(this);
        delImage.setOnClickListener(this);
        // The icon starts hidden and only appears once afterTextChanged sees non-empty text.
        delImage.setVisibility(View.GONE);
        addView(contentView);
    }

    private void applyAttributes() {
        // Setting the initial text fires afterTextChanged, which makes the delete icon visible. No
        // editListener can be set yet during construction, so nothing is forwarded.
        if (!TextUtils.isEmpty(initialText)) {
            editText.setText(initialText);
        }
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        aiSearchLayout.setBackgroundResource(backgroundRes);
    }

    public void setEditListener(InputEventListener listener) {
        editListener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editListener != null) {
            editListener.afterTextChanged(s);
        }
        // Runs after the listener is notified, so for "ab" the icon is VISIBLE and for "" it is
        // GONE, whatever the listener does.
        if (TextUtils.isEmpty(s.toString())) {
            delImage.setVisibility(View.GONE);
        } else {
            delImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the field focusable in touch mode, calls KeyboardUtils.showSoftInput, then returns
     * whether requestFocus succeeded.
     */
    public boolean requestInputFocus() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        KeyboardUtils.showSoftInput(editText, context);
        return editText.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (editListener != null) {
            editListener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void clearFocus() {
        // Acts only on the inner editText, and only when it currently holds focus.
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_del_img:
                // Emptying the text triggers afterTextChanged, which hides the icon and notifies
                // editListener before clearListener.onClear runs.
                editText.setText("");
                if (null != clearListener) {
                    clearListener.onClear();
                }
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editListener != null) {
            editListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The listener's return value decides whether the key is consumed. With no listener, false
        // lets the EditText handle the key normally.
        if (editListener != null) {
            return editListener.onKey(v, keyCode, event);
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editListener != null) {
            editListener.onTextChanged(s, start, before, count);
        }
    }

    public interface InputEventListener {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onFocusChange(View v, boolean hasFocus);

        boolean onKey(View v, int keyCode, KeyEvent event);
    }

    public void setHintText(int resid) {
        editText.setHint(resid);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public interface OnClearListener {
        public void onClear();
    }

    public void setmClearListener(OnClearListener mClearListener) {
        this.clearListener = mClearListener;
    }
}
