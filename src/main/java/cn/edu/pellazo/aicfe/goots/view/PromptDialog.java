/*
 * Shows one line of text in a dialog that uses the dialog style by default. setMessage works
 * before or after creation: it keeps the text in a field that onCreate applies, and it also sets
 * the text directly once titleView exists.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

public class PromptDialog extends Dialog {

    private TextView titleView; // 标题
    private String message;

    public PromptDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(String msg) {
        this.message = msg;
        if (titleView != null) {
            titleView.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        titleView = findViewById(R.id.title);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }
}
