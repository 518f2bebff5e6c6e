/*
 * Renders a list of Evaluate questions. Each row has a title, a nested grid of options and an
 * optional free-text input, and the adapter keeps each Evaluate's checked flag and stored text in
 * step with what the user picks and types. Every bind builds a fresh EvaluateContentAdapter over
 * the Evaluate's own option list, so option state changes land directly in those objects. Option
 * picks and text edits both recompute whether the question counts as answered, then pass the
 * Evaluate to OnEvaluateChangeListener. setEvaluates, setListener and setSelectionAndSpan only
 * store values, and none of them asks the list to redraw.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.Evaluate;
import cn.edu.pellazo.aicfe.goots.bean.EvaluateContent;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.InputValidator;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {
    /**
     * Called with the whole Evaluate after any option pick or text edit in its row, once its
     * checked flag and stored text have been updated.
     */
    public interface OnEvaluateChangeListener {
        void onEvaluateChanged(Evaluate evaluate);
    }

    private Context context;
    private List<Evaluate> evaluates = new ArrayList<>();
    /**
     * Column count used only for the row at selectedPosition; every other row always gets two
     * columns.
     */
    private int spanCount = 2;
    /**
     * -1 matches no row, so until setSelectionAndSpan is called every row uses two columns.
     */
    private int selectedPosition = -1;

    private OnEvaluateChangeListener listener;

    public EvaluateAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Makes the view focusable and asks for focus; used to move focus onto the free-text input or
     * back onto the whole row.
     */
    private void focusView(View view) {
        view.setFocusable(true);
        view.requestFocus();
        view.setFocusableInTouchMode(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(EvaluateViewHolder holder, int position) {
        // Any exception during binding is printed and swallowed, which can leave the row only
        // partly bound.
        try {
            // The top divider is hidden on the first row only.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            final Evaluate evaluate = evaluates.get(position);
            holder.titleView.setText(evaluate.getTitleEvaluate());
            if (position == selectedPosition) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
                holder.optionsList.setLayoutManager(gridLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                holder.optionsList.setLayoutManager(gridLayoutManager);
            }
            holder.optionsList.setNestedScrollingEnabled(false);
            // A new option adapter is built on every bind over the Evaluate's own content list,
            // with getButtonType choosing the mode: 1 gives radio buttons and any other value
            // gives checkboxes.
            EvaluateContentAdapter adapter = new EvaluateContentAdapter(context, evaluate.getButtonType());
            if (evaluate.getLstEvaluateContent().size() > 5) {
                holder.optionsList.getRecycledViewPool().setMaxRecycledViews(holder.getItemViewType(), evaluate.getLstEvaluateContent().size());
            }
            adapter.setContents(evaluate.getLstEvaluateContent());
            final EvaluateContentAdapter.OnContentSelectedListener contentListener = new EvaluateContentAdapter.OnContentSelectedListener() {
                @Override
                public void onContentSelected(EvaluateContent content) {
                    try {
                        // Checkbox mode: the new state is copied to every option whose text equals
                        // the changed one, so entries sharing the same text stay in step.
                        if (evaluate.getButtonType() != 1) {
                            for (int i = 0; i < evaluate.getLstEvaluateContent().size(); i++) {
                                if (evaluate.getLstEvaluateContent().get(i).getContent().equals(content.getContent())) {
                                    evaluate.getLstEvaluateContent().get(i).setChecked(content.isChecked());
                                }
                            }
                            // The option with this fixed text owns the free-text input. Checking
                            // it shows and focuses the input; unchecking it moves focus back to
                            // the row before hiding the input.
                            if (content.getContent().equals("\u5176\u4ed6")) {
                                if (content.isChecked()) {
                                    holder.otherInput.setVisibility(View.VISIBLE);
                                    focusView(holder.otherInput);
                                } else {
                                    focusView(holder.itemView);
                                    holder.otherInput.setVisibility(View.GONE);
                                }
                            } else {
                                focusView(holder.itemView);
                            }
                            // The question counts as answered when any checked option is an
                            // ordinary one, or when it is the special option and the input is not
                            // empty. Unchecked entries write false, and a qualifying entry writes
                            // true and stops the loop. Example: [A unchecked, special checked with
                            // empty text, B checked] writes false, false, then true. With an empty
                            // option list the flag is left unchanged.
                            for (EvaluateContent ec : evaluate.getLstEvaluateContent()) {
                                if (ec.isChecked()) {
                                    if (ec.getContent().equals("\u5176\u4ed6")) {
                                        if (holder.otherInput.getText().toString().isEmpty()) {
                                            evaluate.setChecked(false);
                                        } else {
                                            evaluate.setChecked(true);
                                            break;
                                        }
                                    } else {
                                        evaluate.setChecked(true);
                                        break;
                                    }
                                } else {
                                    evaluate.setChecked(false);
                                }
                            }
                        } else {
                            // Radio mode: the option adapter has already cleared the others and
                            // checked this one, so no sync is needed here. Choosing the special
                            // option shows its input; for a must-fill question it only counts as
                            // answered once the input has text.
                            if (content.isChecked() && content.getContent().equals("\u5176\u4ed6")) {
                                holder.otherInput.setVisibility(View.VISIBLE);
                                focusView(holder.otherInput);
                                if (evaluate.isMustFill()) {
                                    if (holder.otherInput.getText().toString().isEmpty()) {
                                        evaluate.setChecked(false);
                                    } else {
                                        evaluate.setChecked(true);
                                    }
                                } else {
                                    evaluate.setChecked(true);
                                }
                            } else {
                                // Any ordinary choice answers the question at once and hides the
                                // input.
                                evaluate.setChecked(true);
                                focusView(holder.itemView);
                                if (holder.otherInput.getVisibility() == View.VISIBLE) {
                                    holder.otherInput.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onEvaluateChanged(evaluate);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            adapter.setListener(contentListener);
            holder.optionsList.setAdapter(adapter);
            // The watcher from this holder's previous bind is removed before the setText below.
            // Otherwise, restoring this Evaluate's text would run the old watcher and write the
            // text into the previously bound Evaluate.
            if (holder.otherWatcher != null) {
                holder.otherInput.removeTextChangedListener(holder.otherWatcher);
            }
            holder.otherInput.setHint(evaluate.getHintRes());
            // Replaces the whole inserted chunk with nothing when InputValidator.isValid rejects
            // it; accepted input is kept as typed.
            InputFilter enFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence s, int start, int end, Spanned spanned, int dStart, int dEnd) {
                    String str = s.toString();
                    if (!InputValidator.isValid(str)) {
                        return "";
                    }
                    return s;
                }
            };
            // The length filter runs first, so the validator only sees what fits in the room left
            // under getMaxLength.
            holder.otherInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(evaluate.getMaxLength()), enFilter});
            // The text is restored before the new watcher is attached, so restoring it does not
            // count as an edit.
            holder.otherInput.setText(evaluate.getOther());
            // Input visibility comes from the stored option states, not from whatever the recycled
            // view showed before.
            boolean otherChecked = false;
            for (EvaluateContent ec : evaluate.getLstEvaluateContent()) {
                if (ec.isChecked() && ec.getContent().equals("\u5176\u4ed6")) {
                    otherChecked = true;
                }
            }
            holder.otherInput.setVisibility(otherChecked ? View.VISIBLE : View.GONE);
            holder.otherWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Checkbox mode repeats the answered rule from the option listener on the
                    // untrimmed text, so whitespace alone counts as text here.
                    if (evaluate.getButtonType() != 1) {
                        for (EvaluateContent ec : evaluate.getLstEvaluateContent()) {
                            if (ec.isChecked()) {
                                if (ec.getContent().equals("\u5176\u4ed6")) {
                                    if (holder.otherInput.getText().toString().isEmpty()) {
                                        evaluate.setChecked(false);
                                    } else {
                                        evaluate.setChecked(true);
                                        break;
                                    }
                                } else {
                                    evaluate.setChecked(true);
                                    break;
                                }
                            } else {
                                evaluate.setChecked(false);
                            }
                        }
                    } else {
                        // Radio mode counts the question as answered only when the trimmed text is
                        // non-empty, whichever option is selected.
                        if (editable.toString().trim().length() > 0) {
                            evaluate.setChecked(true);
                        } else {
                            evaluate.setChecked(false);
                        }
                    }
                    // The trimmed text is what gets stored, while the field itself keeps the text
                    // as typed.
                    evaluate.setOther(editable.toString().trim());
                    if (listener != null) {
                        listener.onEvaluateChanged(evaluate);
                    }
                }
            };
            holder.otherInput.addTextChangedListener(holder.otherWatcher);
            // Returning false lets the EditText still handle the touch itself after the parent's
            // interception flag is set.
            holder.otherInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {//通知父控件不拦截点击事件，自己去处理
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {//交给父控件处理
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public EvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EvaluateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_evaluate, parent, false));
    }

    public void setListener(OnEvaluateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list reference without notifying; null is allowed and gives zero items.
     */
    public void setEvaluates(List<Evaluate> evaluates) {
        this.evaluates = evaluates;
    }

    @Override
    public int getItemCount() {
        return evaluates == null ? 0 : evaluates.size();
    }

    /**
     * Affects only rows bound afterwards, since nothing here triggers a redraw.
     */
    public void setSelectionAndSpan(int position, int spanCount) {
        this.selectedPosition = position;
        this.spanCount = spanCount;
    }

    class EvaluateViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView optionsList;
        View topLine;
        EditText otherInput;
        /**
         * The watcher attached during the last bind, kept so the next bind of this holder can
         * detach it first.
         */
        TextWatcher otherWatcher;

        public EvaluateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_evaluate);
            optionsList = itemView.findViewById(R.id.rv_evaluate);
            topLine = itemView.findViewById(R.id.line_top);
            otherInput = itemView.findViewById(R.id.edt_evaluate);
        }
    }
}
