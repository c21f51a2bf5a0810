/*
 * Shows a filterable list in an alert dialog. onCreateDialog builds a new ArrayAdapter over the
 * list in the "items" argument; typing reaches onQueryTextChange, which filters that adapter and
 * then tells the optional text listener, and a tap reaches onItemClick, which passes on the
 * adapter's item and dismisses. The caller sets title, positiveButtonText and
 * onItemSelectedListener before showing; empty text falls back to string resources.
 */
package app.core.common.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.elrafen.infi.R;

import java.util.List;

/**
 * Dialog listing the "items" argument with a search box that filters them. Tapping an item hands
 * it to onItemSelectedListener and closes the dialog; the positive button only closes it.
 */
public class SearchDialog extends DialogFragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    /**
     * Called without a null check, so it must be set before any row can be tapped.
     */
    public OnItemSelectedListener onItemSelectedListener;
    public OnSearchTextChangedListener onSearchTextChangedListener;
    public String title;
    public String positiveButtonText;
    /**
     * Created anew in each onCreateDialog; the query and click callbacks use it, so they only work
     * once the dialog is built.
     */
    public ArrayAdapter listAdapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.search_dialog, null);
        SearchView searchView = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list_items);

        // Keeps the field expanded, so the text box shows at once instead of a search icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        // The caller keeps filling the same list, so the adapter shows its current contents.
        listAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                (List) getArguments().getSerializable("items"));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.search_dialog_title) : title)
                .setPositiveButton(TextUtils.isEmpty(positiveButtonText) ? getString(R.string.search_dialog_close) : positiveButtonText, null)
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is within the filtered list, so the item itself is passed on.
        onItemSelectedListener.onItemSelected(listAdapter.getItem(position), position);
        // The listener runs first, so it still sees the dialog open.
        dismiss();
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // ArrayAdapter filters on a worker thread and updates the list later, while the text
        // listener below is told straight away.
        listAdapter.getFilter().filter(text);
        if (onSearchTextChangedListener != null) {
            onSearchTextChangedListener.onSearchTextChanged(text);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // False leaves submitting to SearchView, since the list is already filtered as the text
        // changes.
        return false;
    }

    public void setOnSearchTextChangedListener(OnSearchTextChangedListener onSearchTextChangedListener) {
        this.onSearchTextChangedListener = onSearchTextChangedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Object item, int position);
    }

    public interface OnSearchTextChangedListener {
        void onSearchTextChanged(String text);
    }
}
