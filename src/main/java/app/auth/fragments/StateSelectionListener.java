/*
 * Keeps an AddOrganisationFragment's city spinner in step with its state spinner.
 */
package app.auth.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elrafen.infi.model.State;

public class StateSelectionListener implements AdapterView.OnItemSelectedListener {

    public final AddOrganisationFragment fragment;

    public StateSelectionListener(AddOrganisationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected position indexes the same states list the state spinner was built from, and
        // that state's districts become the city choices.
        State state = fragment.statesData.getStates().get(position);
        fragment.citySpinner.setAdapterWithInit(new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_1, state.getDistricts()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
