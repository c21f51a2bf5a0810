/*
 * Registers a new user for the organisation already saved in the session. Each time the screen
 * resumes it reads the stored organisation id. With an id it requests that organisation, and
 * onResult fills the institute field, the earliest selectable year and a course-to-term map that
 * feeds the course spinner. Without an id it sends the user to CollegeActivity and closes this
 * screen. The sign-up button checks the fields in a fixed order and stops at the first failure. It
 * then sends a sign-up request whose success returns to login through AuthEventListener, which the
 * host activity must implement. Year fields are filled from a NumberPicker dialog whose range
 * depends on the current year, the organisation's year and the admission year.
 */
package app.auth.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.auth.AuthEventListener;
import app.network.BaseRequest.ResponseCode;
import app.network.request.GetOrganisationRequest;
import app.network.request.SignUpRequest;
import app.session.SessionManager;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.SignUpData;
import com.elrafen.infi.model.Organisation;
import com.elrafen.infi.ui.appStart.CollegeActivity;
import com.elrafen.infi.ui.customView.SearchableSpinner;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.Calendar;
import java.util.HashMap;

public class SignUpFragment extends Fragment implements View.OnClickListener, SignUpRequest.SignUpCallback,
        GetOrganisationRequest.OrganisationRequestCallback {
    public AuthEventListener authListener;
    /**
     * Read once when the fragment is constructed and used as the default value and upper bound in
     * the year picker.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * The organisation's established year; it stays 0 until onResult runs and sets the picker's
     * lower bound.
     */
    public int minYear;
    /**
     * Maps each course name to its term length; it starts empty and is replaced whole by the
     * organisation result.
     */
    public HashMap<String, Integer> coursesTerm = new HashMap<>();
    public Dialog progressDialog;

    //UI elements
    public EditText nameInput;
    public CountryCodePicker countryCodePicker;
    public EditText mobileInput;
    public LinearLayout mobileVisibilityLayout;
    public Switch mobileVisibilitySwitch;
    public EditText emailInput;
    public EditText instituteInput;
    public EditText admissionYearInput;
    public EditText batchInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public SearchableSpinner courseSpinner;
    public AppCompatButton signUpButton;
    public TextView loginLink;


    /* Required empty public constructor */
    public SignUpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * create view and
     * set click listeners for views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        nameInput = view.findViewById(R.id.input_name);
        countryCodePicker = view.findViewById(R.id.ccp);
        mobileInput = view.findViewById(R.id.input_mobile);
        mobileVisibilityLayout = view.findViewById(R.id.visibility_ll);
        mobileVisibilitySwitch = view.findViewById(R.id.mobile_visibility);
        emailInput = view.findViewById(R.id.input_email);
        instituteInput = view.findViewById(R.id.input_institute);
        admissionYearInput = view.findViewById(R.id.input_admission_year);
        batchInput = view.findViewById(R.id.input_batch);
        passwordInput = view.findViewById(R.id.input_password);
        confirmPasswordInput = view.findViewById(R.id.input_confirm_password);
        signUpButton = view.findViewById(R.id.btn_signup);
        loginLink = view.findViewById(R.id.link_login);
        courseSpinner = view.findViewById(R.id.spinner_course);

        // The visibility row forwards taps to its switch, so the whole row acts as the toggle.
        mobileVisibilityLayout.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        // Taps on the two year fields open the picker dialog, and a tap on the institute field
        // opens the college screen.
        batchInput.setOnClickListener(this);
        admissionYearInput.setOnClickListener(this);
        instituteInput.setOnClickListener(this);

        // return the view
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthEventListener) {
            authListener = (AuthEventListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AuthEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        authListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the organisation is fetched again after returning from
        // CollegeActivity or from the background.
        String orgId = SessionManager.getInstance(getActivity()).getOrgId();
        if (orgId != null) {
            //get organisation info
            GetOrganisationRequest req = new GetOrganisationRequest(getActivity(), orgId, this);
            req.execute();
            showProgress();
        } else {
            StringUtils.showToast(getActivity(), "Select your organisation first");
            // Passing true also finishes the host, so this form cannot be used without an
            // organisation.
            openCollegeActivity(true);
        }
    }

    /**
     * set click listeners for buttons
     */
    @Override
    public void onClick(View v) {
        boolean isValidated = false;
        switch (v.getId()) {
            case R.id.visibility_ll:
                // performClick toggles the switch just as a direct tap would.
                mobileVisibilitySwitch.performClick();
                break;
            case R.id.btn_signup:       //sign-up button
                //get values
                String fullName = nameInput.getText().toString();
                String mobileNumber = mobileInput.getText().toString();
                String email = emailInput.getText().toString();
                String batchName = batchInput.getText().toString();
                String admissionYear = admissionYearInput.getText().toString();
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                //validate the inputs
                if (fullName.isEmpty() || fullName.length() < 3) {
                    nameInput.setError("at least 3 characters");
                    nameInput.requestFocus();
                } else if (mobileNumber.length() != 10) {
                    mobileInput.setError("enter a valid mobile number");
                    mobileInput.requestFocus();
                } else if (mobileNumber.contains("+")) {
                    mobileInput.setError("don't add country code");
                    mobileInput.requestFocus();
                } else if (email.isEmpty() || !StringUtils.isValidEmail(email)) {
                    emailInput.setError("enter a valid email");
                    emailInput.requestFocus();
                } else if (courseSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    courseSpinner.requestFocus();
                    StringUtils.setSpinnerError(courseSpinner, "Select a course");
                } else if (admissionYear.isEmpty()) {
                    StringUtils.showToast(getContext(), "please select admission year");
                    admissionYearInput.setError("please select admission year");
                    admissionYearInput.requestFocus();
                } else if (batchName.isEmpty()) {
                    StringUtils.showToast(getContext(), "please select your batch");
                    batchInput.setError("please select your batch");
                    batchInput.requestFocus();
                } else if (Integer.parseInt(batchName) < Integer.parseInt(admissionYear)) {
                    StringUtils.showToast(getContext(), "please select a valid batch");
                    batchInput.setError("please select a valid batch");
                    batchInput.requestFocus();
                } else if (password.isEmpty() || password.length() < 8 || password.length() > 18) {
                    passwordInput.setError("between 8 and 18 alphanumeric characters");
                    passwordInput.requestFocus();
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    confirmPasswordInput.setError("confirm password does not matched");
                    confirmPasswordInput.requestFocus();
                } else {
                    isValidated = true;
                }

                if (isValidated) {
                    //save and register user
                    String name = nameInput.getText().toString();
                    String countryCode = countryCodePicker.getSelectedCountryCode();
                    String mobile = mobileInput.getText().toString();
                    // The switch on means the number is shown, so privacy is its negation.
                    boolean isMobilePrivate = !mobileVisibilitySwitch.isChecked();
                    String eMail = emailInput.getText().toString();
                    // Years are parsed again from the fields, which the checks above have already
                    // tested.
                    int endYear = Integer.valueOf(batchInput.getText().toString());
                    int startYear = Integer.valueOf(admissionYearInput.getText().toString());
                    String course = courseSpinner.getSelectedItem().toString();
                    // The selected course name is the key into coursesTerm, which onResult fills
                    // from the organisation's courses. The spinner and the map must come from the
                    // same response.
                    int durations = coursesTerm.get(course);
                    String userPassword = passwordInput.getText().toString();
                    // Uses the same stored organisation id that onResume used to fetch the
                    // organisation.
                    String orgId = SessionManager.getInstance(getContext()).getOrgId();
                    //SignUp User
                    SignUpData signUpData = new SignUpData(name, countryCode, mobile, eMail, userPassword, orgId,
                            startYear, endYear, course, durations, isMobilePrivate);
                    // The answer comes back to onSignUpResult.
                    SignUpRequest signUpReq = new SignUpRequest(getActivity(), signUpData, this);
                    signUpReq.execute();
                    showProgress();
                }
                break;
            // The same picker method serves both year fields; it tells them apart by the id of the
            // field passed in.
            case R.id.input_admission_year:  //admission year picker
                showYearPicker(admissionYearInput);
                break;
            case R.id.input_batch:  //batch year picker
                showYearPicker(batchInput);
                break;
            case R.id.input_institute:
                openCollegeActivity(false);
                break;
            case R.id.link_login:        //go to log in
                // Switching to login goes through the host activity.
                authListener.openLogin();
                break;
            default:
                // Only the six views registered in onCreateView reach this method, so any other id
                // is treated as a programming error.
                throw new RuntimeException(v.toString() + " must use a switch case");
        }
    }

    @Override
    public void onSignUpResult(ResponseCode responseCode, SignUpData signUpData) {
        hideProgress();
        // A result that comes after the user left this screen is dropped.
        if (authListener == null)
            return;
        // Only success moves on to login. Any other code shows the reason, when there is one, and
        // leaves the form filled in.
        if (responseCode == ResponseCode.COMMON_RES_SUCCESS) {
            // On success the server message is shown before the login screen opens.
            StringUtils.showToast(getActivity(), signUpData.getMessage());
            authListener.openLogin();
        } else if (signUpData.getMessage() != null) {
            StringUtils.showToast(getActivity(), signUpData.getMessage());
        }
    }

    @Override
    public void onResult(ResponseCode responseCode, Organisation org) {
        hideProgress();
        // A result that arrives after onDetach is ignored, so no views of a detached screen are
        // touched.
        if (responseCode == ResponseCode.COMMON_RES_SUCCESS && authListener != null) {
            instituteInput.setText(org.getName());
            minYear = org.getEstablishedYear();
            // The spinner items are the map's keys in its iteration order, so each selectable
            // course name is a key of the map that onClick reads.
            coursesTerm = org.getCoursesTerm();
            ArrayAdapter courseAdapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_1,
                    coursesTerm.keySet().toArray());
            courseSpinner.setAdapter(courseAdapter);
        }
    }

    /**
     * show a NumberPicker dialog and get admission & batch year.
     *
     * @param inputTxt field that receives the picked year
     */
    public void showYearPicker(final EditText inputTxt) {
        //init dialog and number picker
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View numberPickerView = getLayoutInflater().inflate(R.layout.yeardialog, null);
        final TextView title = numberPickerView.findViewById(R.id.title);
        final TextView yearText = numberPickerView.findViewById(R.id.year);
        builder.setView(numberPickerView);
        final NumberPicker picker = numberPickerView.findViewById(R.id.dialog_number_picker);

        // The batch picker runs from the admission year to five years after it: admission year A
        // gives A to A+5.
        if (inputTxt.getId() == R.id.input_batch) {
            title.setText(R.string.hint_batch);
            //get admission year
            String admissionYear = admissionYearInput.getText().toString();
            if (!admissionYear.isEmpty()) {
                // This local shadows the field, so the organisation's minYear is not used on this
                // branch.
                int minYear = Integer.parseInt(admissionYear);
                //configure number picker
                picker.setMaxValue(minYear + 5); //+5 years from admission year
                picker.setMinValue(minYear);
                picker.setValue(minYear);
                yearText.setText(String.valueOf(minYear));
            } else {
                // Without an admission year, the batch picker falls back to the same range as the
                // admission picker.
                picker.setMaxValue(currentYear + 5); //+5 years from current year
                // The lower bound is the organisation's year if it lies less than 50 years back,
                // otherwise 50 years before now. An organisation 30 years old gives its own year.
                // One 120 years old, or a minYear still 0 before the result arrives, gives the
                // current year minus 50.
                picker.setMinValue((currentYear - minYear) < 50 ? minYear : currentYear - 50);
                picker.setValue(currentYear);
                yearText.setText(String.valueOf(currentYear));
            }
        } else {
            title.setText(R.string.hint_admission_year);
            //configure number picker
            picker.setMaxValue(currentYear + 5); //+5 years from current year
            // Same bound rule as the batch fallback: the organisation's year if it lies within 50
            // years, otherwise the current year minus 50.
            picker.setMinValue((currentYear - minYear) < 50 ? minYear : currentYear - 50);
            picker.setValue(currentYear);
            yearText.setText(String.valueOf(currentYear));
        }
        // Without wrapping, scrolling stops at the bounds instead of jumping from the highest year
        // to the lowest.
        picker.setWrapSelectorWheel(false);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Keeps the dialog's year label in step with the wheel while the user scrolls.
                yearText.setText(String.valueOf(newVal));
            }
        });

        //init and handle buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // on successful
                int year = picker.getValue();
                // Only OK writes the year and clears any error left by validation; Cancel leaves
                // the field unchanged.
                inputTxt.setText(String.valueOf(year));
                inputTxt.setError(null);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // on cancel
            }
        });

        //show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void openCollegeActivity(boolean forOrgSelection) {
        Intent intent = new Intent(getContext(), CollegeActivity.class);
        // The extra carries the negation of the argument; for the institute field it is true, and
        // for the missing-organisation case it is false.
        intent.putExtra("for_org_selection", !forOrgSelection);
        startActivity(intent);
        // Only the organisation-selection case closes the host, so a tap on the institute field
        // returns here afterwards.
        if (forOrgSelection) {
            getActivity().finish();
        }
    }

    public final void hideProgress() {
        try {
            // Dismiss errors are printed and not rethrown, so a callback arriving late cannot
            // crash the screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showProgress() {
        try {
            // Created once and reused for the organisation and sign-up requests.
            if (progressDialog == null) {
                progressDialog = StringUtils.createProgressDialog(getActivity());
            }
            // Checked again because the factory may return null, and an open dialog is not shown
            // twice.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
