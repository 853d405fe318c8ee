package co.lorlevan.skiplino.branch.tv.widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The tickets list's vertical layout manager. The adapters change rows from delayed posts, so a
 * layout pass can meet a stale position: that pass is dropped and the next one draws the list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException staleData) {
            // The adapter's notifications already queued the layout that follows.
        }
    }
}
