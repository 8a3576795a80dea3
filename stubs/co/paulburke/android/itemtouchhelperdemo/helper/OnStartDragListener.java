/*
 * Stand-in written for this project from its callers (TodoListActivity, TodoItemAdapter): the
 * original item-touch helper code is not served by any package registry. Only the members the
 * callers use are here.
 */
package co.paulburke.android.itemtouchhelperdemo.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start a drag, e.g. when a row's handle is pressed.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
