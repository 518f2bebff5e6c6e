/*
 * Callback interface that receives the integer index of a selected item.
 */
package cn.edu.pellazo.aicfe.goots.callback;

public interface IndexListener {
    void onSelected(int index);
}
