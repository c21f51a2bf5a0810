/*
 * Collects the details of a new organisation on a form, validates them and submits them with a
 * cropped image. The image comes from a picker started by openImagePicker. It returns through
 * onActivityResult twice: first to launch the cropper, then to store the cropped file in
 * orgImageFile. Courses are added through a bottom sheet and removed through onItemClick, and
 * courseDurationLayout is visible only while the list has entries. onClick checks the form in a
 * fixed order, builds an Organisation and starts CreateOrganisationRequest, whose callback
 * onOrganisationCreated hides the progress dialog and, on success, clears the form and pops the
 * back stack.
 */
package app.auth.fragments;

import app.network.BaseRequest;
import app.network.request.CreateOrganisationRequest;
import app.directory.adapter.CourseItem;
import app.directory.adapter.ItemAdapter;
import app.directory.adapter.ListItem;
import app.core.main.ui.listener.FragmentHost;
import app.util.StringUtils;

import app.network.error.NetworkErrorParser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import picker.MediaType;
import picker.PickerBuilder;
import picker.model.MediaItem;
import crop.CropHelper;

import com.elrafen.infi.R;
import com.elrafen.infi.data.StatesData;
import com.elrafen.infi.data.common.CommonDetails;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.Organisation;
import com.elrafen.infi.ui.customView.SearchableSpinner;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as the form's click listener, the create-request callback and the course
 * rows' listener, so all three flows meet here and share the fields below.
 */
public class AddOrganisationFragment extends Fragment implements View.OnClickListener, CreateOrganisationRequest.CreateOrganisationCallback, ItemAdapter.OnItemClickListener {

    /**
     * Created lazily on the first submit and reused afterwards; dismissed in
     * onOrganisationCreated.
     */
    public Dialog progressDialog;

    public ScrollView scrollView;
    public TextView findButton;
    public ImageView camButton;
    public ImageView orgImage;
    public EditText nameInput;
    public EditText yearInput;
    public EditText shortDescInput;
    public EditText longDescInput;
    public EditText addressLine1Input;
    public EditText addressLine2Input;
    public EditText zipInput;
    public Spinner orgTypeSpinner;
    public SearchableSpinner citySpinner;
    public SearchableSpinner stateSpinner;
    public LinearLayout gpsLayout;
    public LinearLayout courseDurationLayout;
    public AppCompatButton addButton;
    public RelativeLayout addCourseLayout;
    public RecyclerView courseList;
    /**
     * Holds only CourseItem entries, which onClick relies on when it casts each element while
     * building the course-term map.
     */
    public List<ListItem> courses;
    public ItemAdapter courseAdapter;

    /**
     * Loaded in onCreateView and read by StateSelectionListener, which indexes its state list by
     * the selected spinner position.
     */
    public StatesData statesData;
    /**
     * Set only after a successful crop; while it is null, submission is blocked and the picker is
     * reopened.
     */
    public File orgImageFile;
    /**
     * Captured once when the fragment object is constructed and used as both the year picker's
     * upper bound and its starting value.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Posting queues the scroll to run later on the UI thread, after pending layout work, so
     * getBottom reads the view's laid-out position rather than a stale one.
     */
    public final void scrollToView(View view) {
        scrollView.post(() -> scrollView.smoothScrollTo(0, view.getBottom()));
    }

    /**
     * Multiple selection is enabled, but onActivityResult keeps only the first picked item;
     * request code 122 routes the result back to that handler.
     */
    public final void openImagePicker() {
        PickerBuilder builder = PickerBuilder.create(this);

        builder.config.theme = R.style.AppTheme;
        builder.config.setMediaType(MediaType.ALL);
        builder.config.setMultiple(true);

        builder.config.title = "Gallery";
        builder.config.subtitle = "Tap to select";

        builder.prepare();

        builder.startForResult(122);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two chained steps arrive here: 122 is the picker result, which launches the cropper
        // under 203, and 203 is the crop result.
        if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    List<MediaItem> returnValue = PickerBuilder.getPickedItems(data);

                    // A null or empty pick returns silently and leaves any earlier image in place.
                    if (returnValue == null || returnValue.isEmpty()) {
                        return;
                    }

                    MediaItem image = returnValue.get(0);

                    // Only the first picked item is cropped; its file path is turned into a file
                    // URI for the cropper.
                    Intent intent = CropHelper.createBuilder(Uri.fromFile(new File(image.path)))
                            .createIntent(getContext());

                    startActivityForResult(intent, 203);
                }
            }
        } else if (requestCode == 203) {
            CropImageView.CropResult result = CropHelper.getCropResult(data);

            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                // The cropped file replaces any earlier one, and the preview shows the same URI.
                orgImageFile = new File(resultUri.getPath());
                orgImage.setImageURI(resultUri);
            } else if (resultCode == 204) {
                // A result code of 204 is treated as a crop failure and its error message is
                // toasted; other codes, such as a cancel, change nothing.
                Exception error = result.getError();
                StringUtils.showToast(getActivity(), "Cropping failed: " + error.getMessage());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the host type is checked here; unlike CollegeListFragment, no reference to the host
        // is kept.
        if (!(context instanceof FragmentHost)) {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add: {
                boolean shouldSubmit = false;

                String name = nameInput.getText().toString();
                String year = yearInput.getText().toString();
                String shortDesc = shortDescInput.getText().toString();
                String addressLine1 = addressLine1Input.getText().toString();
                String zip = this.zipInput.getText().toString();

                // Checks run in this order, and only the first failure is reported; for example, a
                // 2-character name with no image reports just the missing image and opens the
                // picker.
                if (orgImageFile == null) {
                    scrollView.smoothScrollTo(0, 0);
                    StringUtils.showToast(getActivity(), "Please add organisation image.");
                    openImagePicker();
                } else if (name.isEmpty() || name.length() < 3) {
                    nameInput.setError("at least 3 characters");
                    nameInput.requestFocus();
                } else if (year.isEmpty()) {
                    yearInput.setError("select your organisation year");
                    StringUtils.showToast(getActivity(), "select your organisation year");
                    // performClick opens the year picker dialog, because yearInput's click
                    // listener is this fragment's onClick.
                    yearInput.performClick();
                    scrollToView(yearInput);
                } else if (courses.size() == 0) {
                    StringUtils.showToast(getActivity(), "Add a course");
                    addCourseLayout.requestFocus();
                    scrollToView(addCourseLayout);
                } else if (shortDesc.isEmpty() || shortDesc.length() < 20) {
                    shortDescInput.setError("at least 20 characters");
                    shortDescInput.requestFocus();
                } else if (addressLine1.isEmpty()) {
                    addressLine1Input.setError("enter the address");
                    addressLine1Input.requestFocus();
                } else if (stateSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    stateSpinner.requestFocus();
                    StringUtils.setSpinnerError(stateSpinner, "Select a state");
                } else if (citySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    citySpinner.requestFocus();
                    StringUtils.setSpinnerError(citySpinner, "Select a city");
                } else if (zip.length() != 6) {
                    zipInput.setError("enter the valid zip");
                    zipInput.requestFocus();
                } else {
                    shouldSubmit = true;
                }

                // Any failed check leaves shouldSubmit false and nothing is sent.
                if (!shouldSubmit) {
                    break;
                }

                // Values are read again after validation; the long description and the second
                // address line are never checked and may be empty.
                name = nameInput.getText().toString();
                year = yearInput.getText().toString();
                shortDesc = shortDescInput.getText().toString();
                String longDesc = longDescInput.getText().toString();
                addressLine1 = addressLine1Input.getText().toString();
                String addressLine2 = addressLine2Input.getText().toString();
                zip = this.zipInput.getText().toString();
                String orgType = (String) orgTypeSpinner.getSelectedItem();
                String city = (String) citySpinner.getSelectedItem();
                String state = stateSpinner.getSelectedItem().toString();
                // Defaults to "India" and is then replaced by the display country of the first
                // configured locale; an IndexOutOfBoundsException from an empty locale list keeps
                // the default.
                String country = "India";

                try {
                    // Locale lists exist from API level N onward; older versions read the single
                    // locale field.
                    country = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            getResources().getConfiguration().getLocales().get(0).getDisplayCountry() :
                            getResources().getConfiguration().locale.getDisplayCountry();
                } catch (IndexOutOfBoundsException ignore) {

                }

                Organisation org = new Organisation();

                org.setName(name);
                // valueOf needs the selected spinner text to match an enum constant name exactly,
                // otherwise it throws IllegalArgumentException.
                org.setType(CommonDetails.OrganisationTypeEnum.valueOf(orgType));
                org.setEstablishedYear(Integer.valueOf(year));
                org.setShortDesc(shortDesc);
                org.setLongDesc(longDesc);
                org.setCity(city);
                org.setCountry(country);
                // Latitude and longitude are fixed numbers here, not read from the device.
                org.setLatitude(26.9092);
                org.setLongitude(75.8166);

                // The address carries both lines, city, state, country and zip; the other slots
                // are passed as null.
                org.setAddress(new Address(addressLine1, addressLine2, null, null, city, state, country, zip, null));

                // Maps course name to duration in years; if two courses share a name, the later
                // one's duration overwrites the earlier.
                HashMap<String, Integer> coursesTerm = new HashMap<>();

                // The double cast reinterprets the ListItem list as CourseItem, which holds
                // because only CourseItem objects are ever added to courses.
                for (CourseItem item : (List<CourseItem>) ((List<?>) courses)) {
                    coursesTerm.put(item.getName(), item.getYear());
                }

                org.setCoursesTerm(coursesTerm);

                // The result arrives in onOrganisationCreated through this fragment as callback.
                new CreateOrganisationRequest(getActivity(), org, orgImageFile, this).execute();

                // The dialog is shown after the request starts; if creating or showing it throws,
                // the exception is printed and the request still proceeds.
                try {
                    if (progressDialog == null) {
                        progressDialog = StringUtils.createProgressDialog(getActivity());
                    }

                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            // Only shows a message; no location is read.
            case R.id.gps_liner_layout:
                StringUtils.showToast(getActivity(), getString(R.string.update_message));
                break;
            case R.id.btn_add_course: {
                // Inflated without a parent; setContentView places it inside the dialog's
                // container, which getParent returns next.
                View view = getLayoutInflater().inflate(R.layout.add_course_term_bottom_sheet, null);

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                bottomSheetDialog.setContentView(view);

                BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
                // When the sheet is dismissed, its behavior is reset to collapsed.
                bottomSheetDialog.setOnDismissListener(dialog -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
                // The peek height is the screen height minus 50 dp in pixels, so the sheet opens
                // nearly full height; for example, a 1920 px screen at 3x density gives 1920 - 150
                // = 1770 px.
                behavior.setPeekHeight(StringUtils.getScreenHeight(getActivity()) - StringUtils.dpToPx(50.0F, getActivity()));

                // The sheet is not shown while the fragment is being removed.
                if (!isRemoving()) {
                    bottomSheetDialog.show();
                }

                ImageView closeBottomSheet = view.findViewById(R.id.close_bottom_sheet);
                TextInputEditText courseInput = view.findViewById(R.id.edit_course);
                Spinner yearSpinner = view.findViewById(R.id.spinner_duration);
                // This local addButton belongs to the sheet and shadows the form's submit-button
                // field.
                AppCompatButton addButton = view.findViewById(R.id.btn_add_course);

                closeBottomSheet.setOnClickListener(v1 -> bottomSheetDialog.dismiss());
                addButton.setOnClickListener(v1 -> {
                    String courseName = courseInput.getText().toString();
                    // Spinner positions start at 0, so the first entry means a 1-year duration.
                    int duration = yearSpinner.getSelectedItemPosition() + 1;

                    // Rejects empty names, single-character names and any name containing "."; for
                    // example, "B.Sc" gets the dot message and "A" gets the generic one.
                    if (courseName.isEmpty() || courseName.length() <= 1 || courseName.contains(".")) {
                        if (!courseName.isEmpty() && courseName.contains("."))
                            courseInput.setError("Please avoid to use \".\"");
                        else
                            courseInput.setError("Add a valid course");

                        courseInput.requestFocus();
                        return;
                    }

                    // The course is appended, the adapter is notified and the duration header is
                    // shown; the sheet closes only when a course was accepted.
                    courses.add(new CourseItem(courseName, duration));
                    courseAdapter.notifyDataSetChanged();

                    if (courses.size() > 0) {
                        courseDurationLayout.setVisibility(View.VISIBLE);
                    } else {
                        courseDurationLayout.setVisibility(View.GONE);
                    }

                    bottomSheetDialog.dismiss();
                });
            }
            break;
            case R.id.find:
                // Hands navigation to the activity's back handling.
                getActivity().onBackPressed();
                break;
            // Tapping either the image preview or the camera icon opens the same picker.
            case R.id.imgOrg:
            case R.id.cam:
                openImagePicker();
                break;
            case R.id.input_org_year: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = getLayoutInflater().inflate(R.layout.yeardialog, null);

                TextView yearView = dialogView.findViewById(R.id.year);

                TextView title = dialogView.findViewById(R.id.title);
                title.setText("Started Year");

                builder.setView(dialogView);

                NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);

                // The wheel starts at, and cannot go above, the current year; with wrapping off,
                // scrolling stops at the ends instead of looping.
                numberPicker.setMaxValue(currentYear);
                numberPicker.setValue(currentYear);
                numberPicker.setWrapSelectorWheel(false);

                // yearView mirrors the wheel as it turns; only OK writes the value into yearInput
                // and clears its error, while Cancel leaves it unchanged.
                numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> yearView.setText(String.valueOf(newVal)));

                builder.setPositiveButton("OK", (dialog, which) -> {
                    yearInput.setText(String.valueOf(numberPicker.getValue()));
                    yearInput.setError(null);
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> {
                });

                builder.create().show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_college, container, false);

        scrollView = view.findViewById(R.id.scrollView);
        // The course layout shares the id btn_add_course with the sheet's button; onClick's case
        // for that id is reached from this layout, because the sheet button has its own lambda
        // listener.
        addCourseLayout = view.findViewById(R.id.btn_add_course);
        findButton = view.findViewById(R.id.find);
        camButton = view.findViewById(R.id.cam);
        orgImage = view.findViewById(R.id.imgOrg);
        nameInput = view.findViewById(R.id.input_name);
        yearInput = view.findViewById(R.id.input_org_year);
        shortDescInput = view.findViewById(R.id.input_sort_desc);
        longDescInput = view.findViewById(R.id.input_long_desc);
        addressLine1Input = view.findViewById(R.id.input_address_line_1);
        addressLine2Input = view.findViewById(R.id.input_address_line_2);
        zipInput = view.findViewById(R.id.input_zip);
        orgTypeSpinner = view.findViewById(R.id.org_type_spinner);
        citySpinner = view.findViewById(R.id.spinner_city);
        stateSpinner = view.findViewById(R.id.spinner_state);

        // The states list loaded here feeds both the state spinner and StateSelectionListener, so
        // their positions line up.
        statesData = NetworkErrorParser.getStatesData(getActivity());

        stateSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, statesData.getStates()));

        stateSpinner.setOnItemSelectedListener(new StateSelectionListener(this));

        gpsLayout = view.findViewById(R.id.gps_liner_layout);
        courseDurationLayout = view.findViewById(R.id.course_duration_layout);
        addButton = view.findViewById(R.id.btn_add);
        courseList = view.findViewById(R.id.course_list);

        courseList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new courses list and adapter are built each time the view is created.
        courses = new ArrayList<>();
        courseAdapter = new ItemAdapter(getActivity(), courses, 2, this);

        courseList.setAdapter(courseAdapter);

        // Every view registered here routes to onClick, which dispatches on the view id.
        gpsLayout.setOnClickListener(this);
        addCourseLayout.setOnClickListener(this);
        findButton.setOnClickListener(this);
        camButton.setOnClickListener(this);
        orgImage.setOnClickListener(this);
        addButton.setOnClickListener(this);
        yearInput.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onOrganisationCreated(BaseRequest.ResponseCode code, Organisation organisation) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success, the text fields, the courses and the image file are reset before returning
        // to the previous screen; on failure, the form is left intact for a retry.
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            StringUtils.showToast(getActivity(), "Organization created successfully, Select your org");

            nameInput.getText().clear();
            yearInput.getText().clear();
            shortDescInput.getText().clear();
            longDescInput.getText().clear();
            addressLine1Input.getText().clear();
            addressLine2Input.getText().clear();
            zipInput.getText().clear();

            courses.clear();

            courseAdapter.notifyDataSetChanged();

            orgImageFile = null;

            // Popping returns to the fragment below on the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            StringUtils.showToast(getActivity(), "Failed, Try again");
        }
    }

    @Override
    public void onItemClick(View v, ListItem item, int position) {
        // Only clicks on a row's remove control are handled.
        if (v.getId() == R.id.remove) {
            courses.remove(position);

            // Removing the first row redraws the whole list, while other positions use
            // notifyItemRemoved.
            if (position == 0) {
                courseAdapter.notifyDataSetChanged();
            } else {
                courseAdapter.notifyItemRemoved(position);
            }

            // The duration header is hidden once the last course is removed.
            if (courses.size() > 0) {
                courseDurationLayout.setVisibility(View.VISIBLE);
            } else {
                courseDurationLayout.setVisibility(View.GONE);
            }
        }
    }
}
