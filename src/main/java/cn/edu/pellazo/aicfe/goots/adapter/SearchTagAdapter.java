/*
 * Builds one FlowLayout tag view per string in the list, inflating item_search and putting the
 * string into its tv_search text field.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 搜索标签适配器
 */
public class SearchTagAdapter extends TagAdapter<String> {

    private LayoutInflater inflater;

    public SearchTagAdapter(List<String> datas, Context context) {
        super(datas);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // A new view is inflated for every call without a parent, so no view is reused.
        View tvTagSearch = inflater.inflate(R.layout.item_search, null, false);
        TextView tagTV = (TextView) tvTagSearch.findViewById(R.id.tv_search);
        tagTV.setText(getItem(position));
        return tvTagSearch;
    }
}
