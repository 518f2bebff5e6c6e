/*
 * Keeps at most one RadioButton checked among buttons nested at any depth below this layout, which
 * a plain RadioGroup only does for its direct children. Each child added is walked by attach,
 * which gives buttons without an id a generated one and hooks them to a shared listener. A button
 * turning on calls setChecked, which unchecks the previous button by its id and then notifies the
 * group's listener.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton 可放在任意层级的子布局中（多行排列）
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * Id of the checked button, or NO_ID before any button is checked; setChecked finds the old
     * button by this id, so every attached button must carry one.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;
    private boolean updating;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Ignores unchecks and any callback raised while setChecked is unchecking the old button, so
     * only a button turning on changes the selection.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (updating || !isChecked) {
            return;
        }
        setChecked(button.getId());
    };

    public MyRadioGroup(Context context) {
        this(context, null);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only direct children raise this callback, so attach walks the whole subtree of each one
        // at the moment it is added; replacing this hierarchy listener elsewhere would stop new
        // buttons being tracked.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            // A button already checked in XML takes the selection; if two are, the later one
            // attached wins, because setChecked unchecks the first.
            if (button.isChecked()) {
                setChecked(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void setChecked(int id) {
        if (id == checkedId) {
            return;
        }
        updating = true;
        if (checkedId != View.NO_ID) {
            // findViewById searches the whole subtree, so a nested old button is found; if it is
            // no longer there, nothing is unchecked and the new id is still recorded.
            View old = findViewById(checkedId);
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
        }
        updating = false;
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
