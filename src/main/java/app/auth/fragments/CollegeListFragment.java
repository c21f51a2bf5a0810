/*
 * Lists organisations fetched by OrganisationListRequest, filters them through a search box and
 * handles the user's choice. onCreateView starts the request and shows a progress dialog;
 * onCollegesLoaded hides it, fills the list and appends an "Other" row. Picking an organisation
 * either returns it to the calling activity as JSON or stores its id in the session, depending on
 * the requestCode argument read in onCreate. Picking "Other" opens AddOrganisationFragment through
 * the host.
 */
package app.auth.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager;
import app.network.BaseRequest;
import app.network.request.OrganisationListRequest;
import app.directory.adapter.ItemAdapter;
import app.directory.adapter.ListItem;
import app.directory.adapter.OrganisationItem;
import app.core.main.ui.listener.FragmentHost;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetOrganisationData;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.ui.appStart.AuthActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CollegeListFragment extends Fragment implements ItemAdapter.OnItemClickListener, OrganisationListRequest.OrganisationListener {
    public RecyclerView collegeList;
    public List<ListItem> colleges;
    public ItemAdapter adapter;
    public SearchView searchView;
    public Dialog progressDialog;

    /**
     * Read from the for_org_selection argument; when true, choosing an organisation closes the
     * activity without starting AuthActivity.
     */
    public boolean fromOrgSelection;
    /**
     * Read from the arguments, and 0 when there are none or the key is absent; 888 selects the
     * return-a-result path in onItemClick.
     */
    public int requestCode;

    public FragmentHost hostListener;

    public SessionManager orgStore;

    /**
     * Both callbacks filter the adapter by the current text; returning false leaves SearchView's
     * default handling in place.
     */
    public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String str) {
            adapter.getFilter().filter(str);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String str) {
            adapter.getFilter().filter(str);
            return false;
        }
    };

    @Override
    public void onItemClick(View v, ListItem item, int position) {
        // The last adapter row is the "Other" entry appended in onCollegesLoaded; with 3
        // organisations there are 4 rows, so positions 0–2 select an organisation and 3 opens the
        // add form.
        if (position < adapter.getItemCount() - 1) {
            OrganisationItem organisationItem = (OrganisationItem) item;

            if (this.requestCode == 888) {
                // Only id and title come from the chosen row; the remaining constructor arguments
                // are fixed values.
                OrgProfile orgProfile = new OrgProfile(organisationItem.id, organisationItem.title, 0, 0, null, -1, false, false);

                Gson gson = new Gson();

                Intent intent = new Intent();

                // The profile is serialised with Gson and returned under "orgProfile" with
                // RESULT_OK, after which the activity closes.
                intent.putExtra("orgProfile", gson.toJson(orgProfile));

                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
            } else {
                // Without code 888, the chosen id is saved in the session; AuthActivity is started
                // with open_for set to 1 unless opened for org selection, and the activity
                // finishes either way.
                orgStore.saveOrgId(organisationItem.id);

                if (!this.fromOrgSelection) {
                    Intent i = new Intent(getActivity(), AuthActivity.class);
                    i.putExtra("open_for", 1);
                    startActivity(i);
                }

                getActivity().finish();
            }
        } else {
            // Clears the search text before switching to the add form.
            searchView.setQuery("", false);
            hostListener.replaceFragment(new AddOrganisationFragment());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept for replaceFragment and cleared in onDetach.
        if (context instanceof FragmentHost) {
            hostListener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            fromOrgSelection = getArguments().getBoolean("for_org_selection", false);
            this.requestCode = getArguments().getInt("requestCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_college_list, container, false);

        collegeList = view.findViewById(R.id.college_recycler);
        searchView = view.findViewById(R.id.search);

        searchView.setOnQueryTextListener(queryListener);

        colleges = new ArrayList<>();
        adapter = new ItemAdapter(getActivity(), colleges, 0, this);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());

        collegeList.setLayoutManager(lm);

        collegeList.setItemAnimator(new DefaultItemAnimator());

        collegeList.setAdapter(adapter);

        orgStore = SessionManager.getInstance(getContext());

        new OrganisationListRequest(getActivity(), this).execute();

        // The dialog is created once and shown while the request runs; any exception here is only
        // printed.
        try {
            if (progressDialog == null) progressDialog = StringUtils.createProgressDialog(getActivity());
            if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostListener = null;
    }

    @Override
    public void onCollegesLoaded(BaseRequest.ResponseCode code, GetOrganisationData organisationData) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            // A failed response or a zero count leaves the list untouched, so no "Other" row
            // appears.
            if (organisationData.getCount() != 0) {
                organisationData.reset();
                this.colleges.clear();
                this.colleges.addAll(organisationData.getOrganisations());
                // The "Other" row has a null id and is always added last, so onItemClick tells it
                // apart by position alone.
                this.colleges.add(new OrganisationItem(null, "Other", "Click here to add your college", null));
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
