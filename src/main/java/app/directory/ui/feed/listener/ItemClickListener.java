package app.directory.ui.feed.listener;

import android.view.View;

/**
 * Receives taps on a feed row's views; view is the tapped child, position the row's adapter
 * position.
 */
public interface ItemClickListener {
    /**
     * view.getId() tells which child was tapped; position indexes the adapter's items.
     */
    void onItemClick(View view, int position);
}
