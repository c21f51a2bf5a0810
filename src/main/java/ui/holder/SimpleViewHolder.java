package ui.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that only keeps its item view, for rows whose content is added at bind time.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(@NonNull View view) {
        // Nothing is looked up here, so any row layout fits.
        super(view);
    }
}
