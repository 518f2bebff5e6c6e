/*
 * Callback interface that receives the clicked view and its position in a list.
 */
package cn.edu.pellazo.aicfe.goots.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
