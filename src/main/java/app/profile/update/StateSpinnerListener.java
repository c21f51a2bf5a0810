package app.profile.update;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elrafen.infi.ui.mainUi.profile.UpdateProfileActivity;

public class StateSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UpdateProfileActivity activity;

    public StateSpinnerListener(UpdateProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * The position must follow the order of statesData.getStates(). The city spinner is refilled
     * with the districts of that state.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.citySpinner.setAdapterWithInit(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.statesData.getStates().get(position).getDistricts()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
