/*
 * Lets the user reorder the items of a RecyclerView backed by a BaseRecyclerViewAdapter by
 * dragging them up or down; swiping is not enabled. Each move swaps the two entries in the
 * adapter's data list and notifies the adapter. While an item is held it is raised and made
 * half-transparent, and clearView restores it. When the selection returns to idle, the adapter is
 * handed to the subclass's saveChangeAsync on a new thread, so saving the new order is left to
 * subclasses.
 */
package com.dradalor.uicomponents.helper;

import android.graphics.Canvas;
import android.os.Build;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;

import java.util.Collections;
import java.util.List;

public abstract class DradalorItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    //fraction of the view size a drag must cover before a move is considered
    private final static float MOVE_THRESHHOLD = 0.05f;
    //the elevation of a view while dragging it
    private final static float PICKED_UP_VIEW_ELEVATION = 15f;
    /**
     * Adapter whose getData list onMove reorders in place.
     */
    private BaseRecyclerViewAdapter<?, T> mAdapter;

    public DradalorItemTouchHelperCallback(BaseRecyclerViewAdapter<?, T> adapter){
        this.mAdapter = adapter;
    }
    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {

        // NO_POSITION (-1) means a holder is not bound to an adapter item right now; refusing the
        // move keeps -1 from reaching Collections.swap.
        if (viewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION || target.getBindingAdapterPosition()==RecyclerView.NO_POSITION)
        {
            return false;
        }
        // Example: dragging the item at position 2 onto position 3 swaps list entries 2 and 3, and
        // notifyItemMoved(2, 3) animates the change.
        Collections.swap(mAdapter.getData(), viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        mAdapter.notifyItemMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        //rebind both items so their layout updates after the move
        mAdapter.notifyItemChanged(viewHolder.getBindingAdapterPosition());
        mAdapter.notifyItemChanged(target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        //swiping is not used
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // The styling is applied only while the user is actively holding a dragged item on API 21
        // or later; clearView undoes it once the interaction ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCurrentlyActive) {
            ViewCompat.setElevation(viewHolder.itemView, PICKED_UP_VIEW_ELEVATION);
            viewHolder.itemView.setAlpha(0.5f);

        }
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(final RecyclerView.ViewHolder selected, final List<RecyclerView.ViewHolder> dropTargets, final int curX, final int curY) {
        //picks the target whose center the dragged view has passed furthest in the direction of movement
        int right = curX + selected.itemView.getWidth();
        int bottom = curY + selected.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        // Starting at -1 lets the first qualifying target win, since every qualifying score is at
        // least 1; null is returned when no target qualifies.
        int winnerScore = -1;
        // dx and dy give the drag direction relative to the view's laid-out position. Both axes
        // are checked, so a diagonal drag can score targets on each axis.
        final int dx = curX - selected.itemView.getLeft();
        final int dy = curY - selected.itemView.getTop();
        final int targetsSize = dropTargets.size();
        for (int i = 0; i < targetsSize; i++) {
            final RecyclerView.ViewHolder target = dropTargets.get(i);
            if (dx > 0) {
                // Moving right: a target spanning 100 to 200 has its center at 150. If the dragged
                // view's right edge is at 180, diff is -30 and the score is 30, provided the
                // target's right edge (200) lies beyond the dragged view's laid-out right edge.
                int diff = (target.itemView.getLeft() + target.itemView.getRight()) / 2 - right;
                if (diff < 0 && target.itemView.getRight() > selected.itemView.getRight()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dx < 0) {
                int diff = (target.itemView.getLeft() + target.itemView.getRight()) / 2 - curX;
                if (diff > 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dy < 0) {
                // Moving up: a target spanning 0 to 100 has its center at 50. With curY at 20,
                // diff is 30, which counts if the target starts above the dragged view's laid-out
                // top.
                int diff = (target.itemView.getTop() + target.itemView.getBottom()) / 2 - curY;
                if (diff > 0 && target.itemView.getTop() < selected.itemView.getTop()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dy > 0) {
                // Moving down mirrors moving up, measuring the target's center against the dragged
                // view's current bottom edge.
                int diff = (target.itemView.getTop() + target.itemView.getBottom()) / 2 - bottom;
                if (diff < 0 && target.itemView.getBottom() > selected.itemView.getBottom()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
        }
        return winner;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are enabled and no swipe flags are set, so a swipe never starts.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
    }

    @Override
    public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Reverses onChildDraw's elevation and alpha, under the same API level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(viewHolder.itemView, 0f);
            viewHolder.itemView.setAlpha(1f);
        }
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle is reported when a drag is released. Saving then runs on a new background thread,
        // so implementations must not touch views directly.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE)
        {
            new Thread(new Runnable(){
                @Override
                public void run() {
                    saveChangeAsync(mAdapter);
                }}).start();
        }
    }

    /**
     * Receives the adapter whose data list already holds the new order; called on a background
     * thread.
     */
    public abstract void saveChangeAsync(BaseRecyclerViewAdapter<?,T> adapter);

    @Override
    public float getMoveThreshold(final RecyclerView.ViewHolder viewHolder) {
        // A fraction of the item's size, so a 100 px tall row must be dragged about 5 px before a
        // move is considered.
        return MOVE_THRESHHOLD;
    }
}
