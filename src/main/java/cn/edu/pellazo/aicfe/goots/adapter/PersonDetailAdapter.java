/*
 * Shows a list of name/value pairs as detail rows with no click handling. The divider style
 * depends on the row index rather than on the data, so it relies on the order in which the caller
 * builds the list.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.List;

public class PersonDetailAdapter extends RecyclerView.Adapter<PersonDetailAdapter.PersonDetailViewHolder> {

    private List<NameValue> items;
    private Context context;

    public PersonDetailAdapter(Context context, List<NameValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PersonDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_person_detail, parent, false);
        return new PersonDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonDetailViewHolder holder, int position) {
        NameValue item = items.get(position);
        // Rows at index 1 and 6 show the line divider and every other row the small_line one; both
        // branches set both views, so recycled rows never keep a stale divider.
        if (position == 1 || position == 6){
            holder.lineView.setVisibility(View.VISIBLE);
            holder.smallLineView.setVisibility(View.GONE);
        }else {
            holder.lineView.setVisibility(View.GONE);
            holder.smallLineView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(item.getName());
        // The value is shown as given, with no fallback for an empty one.
        holder.contentView.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return items.size();
    }

    class PersonDetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        View lineView, smallLineView;

        public PersonDetailViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            lineView = itemView.findViewById(R.id.line);
            smallLineView = itemView.findViewById(R.id.small_line);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
