/*
 * Shows the organisation's members in a RecyclerView and filters them by the search box.
 * onCreateView hands the adapter the contacts list and starts a GetUsersDetailsRequest for the
 * session's org id; onUsersDetailsResult refills that list and reapplies the typed query. Both
 * query callbacks apply the adapter's filter, and onRowClick flips a contact's selected flag and
 * redraws its row.
 */
package app.nearby.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.directory.adapter.DirectoryAdapter;
import app.network.BaseRequest;
import app.network.request.GetUsersDetailsRequest;
import app.session.SessionManager;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUsersDetailsData;
import com.elrafen.infi.model.DirectoryUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory tab: the members of the session's organisation, filtered by the search box. Tapping a
 * row opens or closes its action row.
 */
public class DirectoryRowListener extends Fragment implements DirectoryAdapter.ContactClickListener,
        GetUsersDetailsRequest.UsersCallback, SearchView.OnQueryTextListener {
    public RecyclerView directoryList;
    public SearchView searchView;
    /**
     * Built in onCreateView; the request result and query callbacks use it, so they depend on the
     * view existing.
     */
    public DirectoryAdapter adapter;
    /**
     * The adapter filters this list, so it is refilled in place.
     */
    public List<DirectoryUser> contacts = new ArrayList<>();

    public DirectoryRowListener() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_row_listener, container, false);
        directoryList = view.findViewById(R.id.directory_recycler);
        searchView = view.findViewById(R.id.search);

        searchView.setOnQueryTextListener(this);
        directoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this as the ContactClickListener routes row taps back to onRowClick.
        adapter = new DirectoryAdapter(getActivity(), contacts, this);
        directoryList.setAdapter(adapter);

        // Runs on each onCreateView, so coming back to the tab fetches the list again.
        new GetUsersDetailsRequest(getContext(), SessionManager.getInstance(getContext()).getOrgId(), this).execute();
        return view;
    }

    public void onUsersDetailsResult(BaseRequest.ResponseCode code, GetUsersDetailsData data) {
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            contacts.clear();
            contacts.addAll(data.getUsers());
            // Filtering again shows the new list under the query already typed.
            adapter.getFilter().filter(searchView.getQuery());
        } else {
            // On failure contacts keep their earlier entries, and the server message is shown.
            StringUtils.showToast(getActivity(), data.message);
        }
    }

    public void onRowClick(DirectoryUser contact, int position) {
        // The flag is kept on the DirectoryUser, so it survives filtering; position must be the
        // adapter position for the right row to redraw.
        contact.setSelected(!contact.isSelected());
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        adapter.getFilter().filter(query);
        // False lets SearchView keep its own handling after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.getFilter().filter(query);
        return false;
    }
}
