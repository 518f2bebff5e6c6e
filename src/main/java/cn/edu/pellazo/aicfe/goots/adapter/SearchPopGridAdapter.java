/*
 * Displays an array of labels as a grid in which at most one cell is marked selected; tapping a
 * cell reports it, records it as selected and redraws the grid so the earlier mark clears.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

public class SearchPopGridAdapter extends BaseAdapter{
	private Context context;
	private String[] items;
	/**
	 * Index of the marked cell; the initial -1 matches no position, so nothing starts marked.
	 */
	private int selectedPosition = -1;
	
	public SearchPopGridAdapter(Context context, String[] items){
		this.context = context;
		this.items = items;
		
		// A null array becomes an empty one, so getCount and getView never dereference null.
		if(items == null){
			this.items = new String[]{};
		}
	}
	
	
	private OnItemSelectedListener listener;
	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
	
	public interface OnItemSelectedListener{
		void onItemSelected(int position, String item);
	}


	/**
	 * Stores the index only; cells change when the grid next calls getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_search_pop_grid, null);
			holder = new ViewHolder();
			/**  初始化控件  **/
			holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkBox.setSelected(selectedPosition == position);
		holder.checkBox.setText(items[position]);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemSelected(position, items[position]);
				}
				// The listener runs before this assignment, so during the callback the old index
				// is still stored.
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		/**  定义控件  **/
		TextView checkBox;
	}
	
}
