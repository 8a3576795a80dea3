/*
 * Stand-in written for this project from its callers (TodoListActivity, TodoItemAdapter): the
 * original item-touch helper code is not served by any package registry. Only the members the
 * callers use are here.
 */
package co.paulburke.android.itemtouchhelperdemo.helper;

/**
 * Receives the moves and swipes that SimpleItemTouchHelperCallback reports.
 */
public interface ItemTouchHelperAdapter {

    /**
     * An item was dragged from fromPosition onto toPosition; returns whether the move is taken.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The item at position was swiped away in direction (ItemTouchHelper.LEFT or RIGHT).
     */
    void onItemDismiss(int position, int direction);

    /**
     * Whether a long press starts a drag.
     */
    boolean isStartDrag();
}
