/*
 * Lets the user manage the organisation profiles stored in their session. A list shows a copy of
 * the saved profiles. Tapping one, or picking a new organisation through the add button, fetches
 * that organisation's data before a bottom sheet opens to edit admission year, batch, course and
 * visibility. The fields orgProfile and organisation carry the current edit target between the
 * fetch callback, the sheet's button handlers and the save callback, and dismissing the sheet
 * clears both. A successful add, update or delete is applied to the local list, written back into
 * the session's user details and flagged in shared preferences, and back navigation then reports
 * RESULT_OK.
 */
package com.elrafen.infi.ui.mainUi.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.BaseRequest;
import app.network.request.GetOrganisationRequest;
import app.network.request.ManageOrgProfileRequest;
import app.session.SessionManager;
import app.directory.adapter.ItemAdapter;
import app.directory.adapter.ListItem;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.model.Organisation;
import com.elrafen.infi.ui.appStart.CollegeActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static app.util.StringUtils.dpToPx;
import static app.util.StringUtils.getScreenHeight;
import static app.util.StringUtils.showToast;

public class OrgProfileActivity extends AppCompatActivity implements ItemAdapter.OnItemClickListener, View.OnClickListener, GetOrganisationRequest.OrganisationRequestCallback, ManageOrgProfileRequest.OrgProfileCallback {

    /**
     * Working list for the adapter; every read casts its items back to OrgProfile, so only
     * OrgProfile objects may be put in it.
     */
    public List<ListItem> orgProfiles;
    /**
     * Current edit target. For an update it is the same object held in orgProfiles, so the setters
     * in onClick change the list entry in place before the server answers.
     */
    public OrgProfile orgProfile;
    /**
     * Data from the latest successful organisation fetch; supplies the established year for the
     * pickers and the course-to-duration map, and is null again once the sheet is dismissed.
     */
    public Organisation organisation;
    public SessionManager sessionManager;
    public GetUserDetailsData userDetails;

    public BottomSheetDialog bottomSheet;
    public TextInputEditText admissionYearInput;
    public TextInputEditText batchInput;
    public Spinner courseSpinner;
    public Switch visibilitySwitch;
    public FloatingActionButton addOrgFab;
    public RecyclerView recyclerView;
    public ItemAdapter orgListAdapter;

    /**
     * Chooses the Add button for the next sheet; onItemClick clears it and the organisation
     * callback resets it after use.
     */
    public boolean isAddingOrg = false;
    /**
     * Set after any successful save so onBackPressed returns RESULT_OK.
     */
    public boolean isOrgChanged = false;

    public Dialog progressDialog;

    /**
     * Any exception thrown while dismissing is printed rather than propagated.
     */
    public final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the open sheet's two year fields in order and stops at the first failure, showing a
     * toast, an inline error and focus on that field. The code fills these fields only with
     * integers, from the picker or from the stored profile, so parseInt receives digits. A batch
     * earlier than the admission year fails, e.g. admission year N with batch N-1, while an equal
     * year passes.
     */
    public final boolean validateInputs() {
        String admissionYear = admissionYearInput.getText().toString();
        String batch = batchInput.getText().toString();
        if (admissionYear.isEmpty()) {
            showToast(this, "Please select your admission year");
            admissionYearInput.setError("Select your admission year");
            admissionYearInput.requestFocus();
            return false;
        } else if (batch.isEmpty()) {
            showToast(this, "Please select your batch");
            batchInput.setError("Select your batch");
            batchInput.requestFocus();
            return false;
        } else if (Integer.parseInt(batch) < Integer.parseInt(admissionYear)) {
            showToast(this, "please select a valid batch year");
            batchInput.setError("please select a valid batch year");
            batchInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 pairs with the request code sent by the fab branch of onClick; the picked profile
        // arrives as a JSON string under the orgProfile extra.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                OrgProfile orgProfile = new Gson().fromJson(data.getStringExtra("orgProfile"), OrgProfile.class);
                // Duplicate check by id against the working list, so picking an organisation
                // already in it shows a toast instead of fetching.
                boolean isExist = false;
                for (ListItem item : orgProfiles) {
                    if (((OrgProfile) item).getId().equals(orgProfile.getId())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // Set before the request so that the organisation onResult shows the Add
                    // button instead of Update; it is reset there once consumed.
                    isAddingOrg = true;
                    // The picked profile becomes the edit target; the ADD branch of the save
                    // onResult appends this field, not the callback argument.
                    this.orgProfile = orgProfile;
                    String organizationId = this.orgProfile.getId();
                    // Without an id nothing is fetched, so no sheet opens for this pick.
                    if (organizationId != null) {
                        new GetOrganisationRequest(this, organizationId, this).execute();
                        showProgress();
                    }
                } else {
                    showToast(this, orgProfile.getName() + " is already added");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only when at least one save succeeded while this screen was open.
        if (isOrgChanged)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_admission_year:
                // Both pickers bound their range by the organisation's established year, so
                // organisation must be set; it is set while a sheet built by the fetch callback is
                // open.
                showYearPicker(admissionYearInput, organisation.getEstablishedYear());
                break;
            case R.id.input_batch:
                showYearPicker(batchInput, organisation.getEstablishedYear());
                break;
            case R.id.visibility_ll:
                // Tapping anywhere on the visibility row toggles the switch.
                visibilitySwitch.performClick();
                break;
            case R.id.btn_update_org:
                // Copies the sheet into orgProfile before sending. The switch means public, so
                // private is its inverse. The duration is looked up by the chosen course name,
                // which is always a key of the course-to-term map because the spinner is filled
                // from that map's keySet.
                if (validateInputs()) {
                    orgProfile.setAdmissionYear(Integer.parseInt(admissionYearInput.getText().toString()));
                    orgProfile.setBatch(Integer.parseInt(batchInput.getText().toString()));
                    orgProfile.setCourse(courseSpinner.getSelectedItem().toString());
                    orgProfile.setPrivate(!visibilitySwitch.isChecked());
                    orgProfile.setDuration(organisation.getCoursesTerm().get(orgProfile.getCourse()));
                    new ManageOrgProfileRequest(this, orgProfile, ManageOrgProfileRequest.OrgProfileAction.UPDATE, this).execute();
                    showProgress();
                }
                break;
            case R.id.btn_add_org:
                // Same field copy as the update branch; only the action differs, and the ADD
                // result then appends this orgProfile to the list.
                if (validateInputs()) {
                    orgProfile.setAdmissionYear(Integer.parseInt(admissionYearInput.getText().toString()));
                    orgProfile.setBatch(Integer.parseInt(batchInput.getText().toString()));
                    orgProfile.setCourse(courseSpinner.getSelectedItem().toString());
                    orgProfile.setPrivate(!visibilitySwitch.isChecked());
                    orgProfile.setDuration(organisation.getCoursesTerm().get(orgProfile.getCourse()));
                    new ManageOrgProfileRequest(this, orgProfile, ManageOrgProfileRequest.OrgProfileAction.ADD, this).execute();
                    showProgress();
                }
                break;
            case R.id.btn_remove_org:
                // The profile whose id matches the session's active organisation cannot be
                // deleted, and no request is sent for it.
                if (SessionManager.getInstance(this).getOrgId().equals(orgProfile.getId())) {
                    showToast(this, "You can't remove your active organisation");
                    batchInput.setError("Select your batch");
                } else {
                    new ManageOrgProfileRequest(this, orgProfile, ManageOrgProfileRequest.OrgProfileAction.DELETE, this).execute();
                    showProgress();
                }
                break;
            case R.id.fab:
                // Opens the organisation picker; its result comes back to onActivityResult under
                // request code 888, which is also passed as an extra.
                Intent intent = new Intent(this, CollegeActivity.class);
                intent.putExtra("requestCode", 888);
                startActivityForResult(intent, 888);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        sessionManager = SessionManager.getInstance(this);
        userDetails = sessionManager.getUserDetails();
        // A copy, so list edits do not touch userDetails until the save onResult writes them back
        // after a server success.
        orgProfiles = new ArrayList<>(userDetails.getOrgProfiles());
        addOrgFab = findViewById(R.id.fab);
        addOrgFab.setOnClickListener(this);

        recyclerView = findViewById(R.id.org_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orgListAdapter = new ItemAdapter(this, orgProfiles, 4, this);
        recyclerView.setAdapter(orgListAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through onBackPressed so it also reports RESULT_OK after
        // changes.
        onBackPressed();
        return true;
    }

    /**
     * Creates the progress dialog once and reuses it. A call while it is already showing does
     * nothing, and exceptions are printed instead of thrown.
     */
    public final void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = StringUtils.createProgressDialog(this);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a year wheel and writes the chosen year into the given field on OK; Cancel leaves the
     * field unchanged. The lowest year is the established year, or 50 years back when the
     * organisation is older: founded 80 years ago gives a range starting 50 years back, while
     * founded 10 years ago starts at the founding year. The highest is five years ahead.
     */
    public void showYearPicker(final TextInputEditText inputEditText, int establishedYear) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int firstYear = (currentYear - establishedYear) >= 50 ? currentYear - 50 : establishedYear;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.yeardialog, null);
        final TextView title = view.findViewById(R.id.title);
        final TextView selectedYear = view.findViewById(R.id.year);
        builder.setView(view);
        final NumberPicker numberPicker = view.findViewById(R.id.dialog_number_picker);
        // For batch with an admission year already chosen, the range runs from that year to five
        // years after it, so the picker cannot offer a batch earlier than admission.
        if (inputEditText.getId() == R.id.input_batch) {
            title.setText(R.string.hint_batch);
            String admissionYear = admissionYearInput.getText().toString();
            if (!admissionYear.isEmpty()) {
                int year = Integer.parseInt(admissionYear);
                numberPicker.setMaxValue(year + 5);
                numberPicker.setMinValue(year);
                // An empty or non-numeric field throws NumberFormatException, and the wheel then
                // starts at the lower bound, the admission year.
                try {
                    numberPicker.setValue(Integer.valueOf(batchInput.getText().toString()));
                    selectedYear.setText(batchInput.getText().toString());
                } catch (NumberFormatException e) {
                    numberPicker.setValue(year);
                    selectedYear.setText(String.valueOf(year));
                }
            } else {
                // Without an admission year, batch gets the same range as the admission picker and
                // starts at the current year when the field is empty.
                numberPicker.setMaxValue(currentYear + 5);
                numberPicker.setMinValue(firstYear);
                try {
                    numberPicker.setValue(Integer.valueOf(batchInput.getText().toString()));
                    selectedYear.setText(batchInput.getText().toString());
                } catch (NumberFormatException e) {
                    numberPicker.setValue(currentYear);
                    selectedYear.setText(String.valueOf(currentYear));
                }
            }
        } else {
            title.setText(R.string.hint_admission_year);
            numberPicker.setMaxValue(currentYear + 5);
            numberPicker.setMinValue(firstYear);
            try {
                numberPicker.setValue(Integer.valueOf(admissionYearInput.getText().toString()));
                selectedYear.setText(admissionYearInput.getText().toString());
            } catch (NumberFormatException e) {
                numberPicker.setValue(currentYear);
                selectedYear.setText(String.valueOf(currentYear));
            }
        }
        // Stops the wheel from wrapping from the last year back to the first.
        numberPicker.setWrapSelectorWheel(false);
        // Keeps the header text in step with the wheel.
        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> selectedYear.setText(String.valueOf(newVal)));
        builder.setPositiveButton("OK", (dialog, which) -> {
            inputEditText.setText(String.valueOf(numberPicker.getValue()));
            inputEditText.setError(null);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onItemClick(View view, ListItem item, int position) {
        // The tapped profile becomes the edit target before the fetch; the bottom sheet is built
        // only when the organisation data returns, in update mode even if an earlier add's fetch
        // never opened its sheet.
        isAddingOrg = false;
        orgProfile = (OrgProfile) orgProfiles.get(position);
        String organizationId = orgProfile.getId();
        if (organizationId != null) {
            new GetOrganisationRequest(this, organizationId, this).execute();
            showProgress();
        }
    }

    @Override
    public void onResult(BaseRequest.ResponseCode responseCode, Organisation data) {
        // Progress is dismissed on every response; on failure nothing else happens and no sheet
        // opens.
        dismissProgress();
        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            // Only one sheet at a time: a response that arrives while a sheet is showing is
            // dropped, and the open sheet and the organisation field stay as they are.
            if (bottomSheet != null && bottomSheet.isShowing())
                return;
            organisation = data;
            // The profile takes its name from the fetched organisation, so the added or updated
            // entry carries that name.
            orgProfile.setName(organisation.getName());
            // Spinner choices are the course names, which are the keys of the map that onClick
            // later reads durations from.
            List<String> courses = new ArrayList<>(organisation.getCoursesTerm().keySet());

            View bottomSheetView = getLayoutInflater().inflate(R.layout.update_org_profile_bottom_sheet, null);
            bottomSheet = new BottomSheetDialog(this);
            bottomSheet.setContentView(bottomSheetView);

            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
            // Dismissing by any route collapses the sheet and clears the edit target and
            // organisation, so the next edit needs a fresh fetch.
            bottomSheet.setOnDismissListener(dialog -> {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                this.orgProfile = null;
                this.organisation = null;
            });
            // A peek height of screen height minus 50 dp makes the sheet open almost fully
            // expanded.
            behavior.setPeekHeight(getScreenHeight(this) - dpToPx(50, this));
            bottomSheet.show();

            LinearLayout visibilityLayout = bottomSheetView.findViewById(R.id.visibility_ll);
            LinearLayout updateBtnLayout = bottomSheetView.findViewById(R.id.update_btn_ll);
            ImageView closeButton = bottomSheetView.findViewById(R.id.close_bottom_sheet);
            TextView orgName = bottomSheetView.findViewById(R.id.org_name_tv);
            // The input fields are reassigned to the new sheet's views on each build;
            // validateInputs and the button handlers read these fields.
            admissionYearInput = bottomSheetView.findViewById(R.id.input_admission_year);
            batchInput = bottomSheetView.findViewById(R.id.input_batch);
            courseSpinner = bottomSheetView.findViewById(R.id.spinner_course);
            visibilitySwitch = bottomSheetView.findViewById(R.id.visibility_switch);
            AppCompatButton updateOrgBtn = bottomSheetView.findViewById(R.id.btn_update_org);
            AppCompatButton removeOrgBtn = bottomSheetView.findViewById(R.id.btn_remove_org);
            AppCompatButton addOrgBtn = bottomSheetView.findViewById(R.id.btn_add_org);


            visibilityLayout.setOnClickListener(this);
            updateOrgBtn.setOnClickListener(this);
            removeOrgBtn.setOnClickListener(this);
            addOrgBtn.setOnClickListener(this);
            batchInput.setOnClickListener(this);
            admissionYearInput.setOnClickListener(this);

            ArrayAdapter<String> courseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, courses);
            courseSpinner.setAdapter(courseAdapter);
            // Preselects the profile's stored course by its position among the keys.
            courseSpinner.setSelection(courses.indexOf(orgProfile.getCourse()));
            // Add mode shows only the Add button. Update mode shows the update button layout and
            // hides Add. The flag is cleared here once used.
            if (isAddingOrg) {
                updateBtnLayout.setVisibility(View.GONE);
                addOrgBtn.setVisibility(View.VISIBLE);
                isAddingOrg = false;
            } else {
                updateBtnLayout.setVisibility(View.VISIBLE);
                addOrgBtn.setVisibility(View.GONE);
            }
            if (orgProfile != null) {
                orgName.setText(orgProfile.getName());
                // Zero means unset, so a new profile leaves the year fields empty and the pickers
                // start from their defaults.
                if (orgProfile.getBatch() > 0) {
                    batchInput.setText(String.valueOf(orgProfile.getBatch()));
                }
                if (orgProfile.getAdmissionYear() > 0) {
                    admissionYearInput.setText(String.valueOf(orgProfile.getAdmissionYear()));
                }
                // A public profile shows the switch on.
                visibilitySwitch.setChecked(!orgProfile.isPrivate());
            }
            closeButton.setOnClickListener(view -> bottomSheet.dismiss());
        }
    }

    @Override
    public void onResult(BaseRequest.ResponseCode responseCode, ManageOrgProfileRequest.OrgProfileAction action, OrgProfile orgProfile) {
        // Progress is dismissed on each outcome. A failure of any action, add and delete included,
        // shows the same toast and changes nothing locally.
        dismissProgress();
        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            isOrgChanged = true;
            switch (action) {
                case ADD:
                    bottomSheet.dismiss();
                    // Appends the field rather than the callback argument, so the list holds the
                    // object edited in the sheet.
                    this.orgProfiles.add(this.orgProfile);
                    orgListAdapter.notifyDataSetChanged();
                    showToast(this, "Profile added successfully");
                    break;
                case UPDATE:
                    bottomSheet.dismiss();
                    // The field is already the list element, edited in place, so only a redraw at
                    // its index is needed.
                    orgListAdapter.notifyItemChanged(this.orgProfiles.indexOf(this.orgProfile));
                    showToast(this, "Profile updated successfully");
                    break;
                case DELETE:
                    bottomSheet.dismiss();
                    // Removes by equality with the edit target, which for a tapped item is the
                    // list element itself.
                    this.orgProfiles.remove(this.orgProfile);
                    orgListAdapter.notifyDataSetChanged();
                    showToast(this, "Profile deleted successfully");
                    break;
            }
            // After any successful action, the session's profile list is rebuilt from the working
            // copy and persisted; the working list remains a separate list object.
            this.userDetails.getOrgProfiles().clear();
            for (ListItem listItem : this.orgProfiles) {
                this.userDetails.getOrgProfiles().add((OrgProfile) listItem);
            }
            sessionManager.saveUserDetails(userDetails);
            // A fresh editor marks in shared preferences that org profiles changed; apply writes
            // it asynchronously.
            sessionManager.editor = sessionManager.prefs.edit();
            sessionManager.editor.putBoolean("is_org_profile_updated", true);
            sessionManager.editor.apply();
        } else {
            showToast(this, "Profile updated failed");
        }

    }
}
