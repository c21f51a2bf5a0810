package app.profile.update;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elrafen.infi.model.State;
import com.elrafen.infi.ui.mainUi.profile.UpdateProfileActivity;

public class StateSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UpdateProfileActivity activity;

    public StateSpinnerListener(UpdateProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * Position i must follow the order of statesData.getStates(). The city spinner is refilled
     * with the districts of that state.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
        activity.citySpinner.setAdapterWithInit(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, ((State) activity.statesData.getStates().get(i)).getDistricts()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
