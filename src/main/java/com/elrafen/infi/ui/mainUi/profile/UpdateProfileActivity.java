/*
 * Lets the user view and edit their profile. onCreate binds the form, fills the state spinner from
 * statesData and the hobby suggestions, then starts a UserDetailsRequest behind a blocking dialog,
 * and the details callback fills the fields. Tapping the picture opens a media picker, then an
 * oval 1:1 crop, then optional compression, then a ProfileImageRequest upload with an inline
 * progress bar. The update button checks name, father name and email, builds an Address and
 * UpdateUserProfileData, and sends a ProfileUpdateRequest. The details fetch and the profile save
 * share one progress dialog.
 */
package com.elrafen.infi.ui.mainUi.profile;

import app.network.error.NetworkErrorParser;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.ContentLoadingProgressBar;

import app.compress.ImageCompressConfig;
import app.compress.ImageCompressor;
import app.network.BaseRequest;
import app.network.request.ProfileImageRequest;
import app.network.request.ProfileUpdateRequest;
import app.network.request.UserDetailsRequest;
import app.profile.update.ProfileFetchTask;
import app.profile.update.StateSpinnerListener;
import app.util.StringUtils;
import crop.CropHelper;
import crop.builder.CropBuilder;
import crop.builder.CropOptions;
import com.bumptech.glide.Glide;
import picker.MediaType;
import picker.PickerBuilder;
import picker.model.MediaItem;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.data.StatesData;
import com.elrafen.infi.data.UpdateUserProfileData;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.State;
import com.elrafen.infi.ui.customView.SearchableSpinner;
import com.elrafen.infi.ui.customView.TagsEditText;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The three onResult overloads are told apart by their last parameter type: GetUserDetailsData for
 * the initial load, UpdateUserProfileData for the save, and String for the image upload.
 */
public class UpdateProfileActivity extends AppCompatActivity implements TagsEditText.TagsListener,
		View.OnClickListener, ProfileImageRequest.ImageCallback,
		ProfileUpdateRequest.ProfileUpdateCallback, UserDetailsRequest.UserDetailsListener {

	public static final String TAG = UpdateProfileActivity.class.getSimpleName();

	public ImageView profileImage;
	public ContentLoadingProgressBar progressBar;
	public ImageView camImage;
	public EditText nameInput;
	public EditText fatherNameInput;
	public EditText emailInput;
	public TagsEditText tagsInput;
	public EditText workingProfileInput;
	public EditText workLocationInput;
	public EditText aboutInput;
	public SearchableSpinner citySpinner;
	public SearchableSpinner stateSpinner;
	public EditText addressLine1Input;
	public EditText addressLine2Input;
	public EditText addressLine3Input;
	public EditText zipInput;
	public AppCompatButton updateButton;
	/**
	 * Loaded once in onCreate, this supplies both the state spinner's entries and the lookup list
	 * for findStateByName.
	 */
	public StatesData statesData;
	/**
	 * Created lazily by showProgressDialog and then reused, so the details fetch and the profile
	 * save show the same dialog instance.
	 */
	public Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		statesData = NetworkErrorParser.getStatesData(this);
		profileImage = findViewById(R.id.image_pic);
		progressBar = findViewById(R.id.pic_progress);
		camImage = findViewById(R.id.cam_image);
		nameInput = findViewById(R.id.input_name);
		fatherNameInput = findViewById(R.id.input_father_name);
		emailInput = findViewById(R.id.input_email);
		tagsInput = findViewById(R.id.tagsEditText);
		workingProfileInput = findViewById(R.id.input_working_profile);
		workLocationInput = findViewById(R.id.input_work_location);
		aboutInput = findViewById(R.id.input_about_me);
		addressLine1Input = findViewById(R.id.input_address_line_1);
		addressLine2Input = findViewById(R.id.input_address_line_2);
		addressLine3Input = findViewById(R.id.input_address_line_3);
		zipInput = findViewById(R.id.input_zip);
		citySpinner = findViewById(R.id.spinner_city);
		stateSpinner = findViewById(R.id.spinner_state);

		// The adapter holds State objects directly, so selectItem and getSelectedItem work with
		// State values rather than strings.
		ArrayAdapter<State> stateArrayAdapter = new ArrayAdapter<>(
				this,
				android.R.layout.simple_list_item_1,
				statesData.getStates());
		stateSpinner.setAdapter(stateArrayAdapter);
		stateSpinner.setOnItemSelectedListener(new StateSpinnerListener(this));

		updateButton = findViewById(R.id.update_btn);
		tagsInput.setTagsWithSpacesEnabled(true);

		ArrayAdapter<String> hobbyAdapter = new ArrayAdapter<>(
				this,
				android.R.layout.simple_dropdown_item_1line,
				getResources().getStringArray(R.array.hobbies));
		tagsInput.setAdapter(hobbyAdapter);
		// A threshold of 1 shows hobby suggestions as soon as one character is typed.
		tagsInput.setThreshold(1);
		tagsInput.setTagsListener(this);

		profileImage.setOnClickListener(this);
		camImage.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		// The dialog is shown right after the request starts and is dismissed in onResult for
		// GetUserDetailsData, whatever the response code.
		GetUserDetailsData data = new GetUserDetailsData();
		UserDetailsRequest request = new UserDetailsRequest(this, data, this);
		request.execute();
		showProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onResult(BaseRequest.ResponseCode responseCode, GetUserDetailsData details) {
		hideProgressDialog();
		// On any response code other than success, the form stays empty and no message is shown.
		if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
			if (StringUtils.isNotEmpty(details.getActualPicUrl())) {
				Glide.with(this).load(details.getActualPicUrl()).into(profileImage);
			}
			nameInput.setText(details.getName());
			emailInput.setText(details.getMailId());
			if (StringUtils.isNotEmpty(details.getFatherName())) {
				fatherNameInput.setText(details.getFatherName());
			}

			// The hobby list is copied into an array because setTags takes a String array.
			if (details.getHobbies() != null) {
				tagsInput.setTags(details.getHobbies().toArray(new String[0]));
			}

			if (StringUtils.isNotEmpty(details.getWorkProfile())) {
				workingProfileInput.setText(details.getWorkProfile());
			}

			if (StringUtils.isNotEmpty(details.getWorkingIn())) {
				workLocationInput.setText(details.getWorkingIn());
			}

			if (StringUtils.isNotEmpty(details.getAboutMe())) {
				aboutInput.setText(details.getAboutMe());
			}

			if (details.getAddress() != null) {
				if (StringUtils.isNotEmpty(details.getAddress().getAddress1())) {
					addressLine1Input.setText(details.getAddress().getAddress1());
				}
				if (StringUtils.isNotEmpty(details.getAddress().getAddress2())) {
					addressLine2Input.setText(details.getAddress().getAddress2());
				}
				if (StringUtils.isNotEmpty(details.getAddress().getAddress3())) {
					addressLine3Input.setText(details.getAddress().getAddress3());
				}
				if (StringUtils.isNotEmpty(details.getAddress().getCountry())) {


				}
				// The saved state name must match a known State exactly, by findStateByName, or
				// the spinner keeps its current selection.
				if (StringUtils.isNotEmpty(details.getAddress().getState())) {
					State st = findStateByName(details.getAddress().getState());
					if (st != null) {
						stateSpinner.selectItem(st);

					}
				}
				// The city is not set directly. When a city exists and the saved state resolves to
				// a known State, ProfileFetchTask is posted with the full details 500 ms later, so
				// it runs after the state selection above has been applied.
				if (StringUtils.isNotEmpty(details.getAddress().getCity())) {
					State st = findStateByName(details.getAddress().getState());
					if (st != null) {
						new Handler().postDelayed(new ProfileFetchTask(this, details), 500);
					}
				}
				if (StringUtils.isNotEmpty(details.getAddress().getZip())) {
					zipInput.setText(details.getAddress().getZip());
				}

			}

		}
	}

	/**
	 * Linear scan that returns the first State whose name equals the given one, case-sensitively.
	 * It returns null when nothing matches, including when name is null, since equals(null) is
	 * false.
	 */
	public final State findStateByName(String name) {
		for (State state : statesData.getStates()) {
			if (state.getState().equals(name)) {
				return state;
			}
		}
		return null;
	}

	@Override
	public void onTagsUpdated(Collection<String> tags) {

	}

	@Override
	public void onTagsCleared() {

	}

	@Override
	public void onResult(BaseRequest.ResponseCode responseCode, UpdateUserProfileData data) {
		hideProgressDialog();
		if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
			StringUtils.showToast(this, "Profile updated successfully");
			// The flag is saved only on success. The picture upload callback sets the same flag.
			StringUtils.savePreference(this, "isNeedProfileUpdate", true);
			setResult(RESULT_OK);
			finish();
		} else {
			StringUtils.showToast(this, "Profile updated failed, Try again");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cam_image:
			case R.id.image_pic:
				PickerBuilder builder = PickerBuilder.create(this);
				builder.config.theme = R.style.AppTheme;
				builder.config.setMediaType(MediaType.ALL);
				// Multiple selection is allowed, but onActivityResult only crops the first picked
				// item. Request code 122 links this launch to that handler.
				builder.config.setMultiple(true);
				builder.config.title = "Gallery";
				builder.config.subtitle = "Tap to select";
				builder.prepare();
				builder.startForResult(122);
				break;
			case R.id.update_btn:
				String name = nameInput.getText().toString();
				String email = emailInput.getText().toString();
				String fatherName = fatherNameInput.getText().toString();
				String about = aboutInput.getText().toString();
				String workingProfile = workingProfileInput.getText().toString();
				String workLocation = workLocationInput.getText().toString();

				List<String> tagList = tagsInput.getTags();
				String addrOne = addressLine1Input.getText().toString();
				String addrTwo = addressLine2Input.getText().toString();
				String addrThree = addressLine3Input.getText().toString();
				String city = null;
				String state = null;
				if (citySpinner.getSelectedItem() != null) {
					city = citySpinner.getSelectedItem().toString();
				}
				if (stateSpinner.getSelectedItem() != null) {
					state = stateSpinner.getSelectedItem().toString();
				}
				String zip = zipInput.getText().toString();
				// Names shorter than three characters are rejected, for example "Al" (length 2)
				// fails and "Ali" passes. Checks run in order and stop at the first failure,
				// focusing that field.
				if (name.isEmpty() || name.length() < 3) {
					nameInput.setError("at least 3 characters");
					nameInput.requestFocus();
					return;
				}
				// Father name is optional. An empty value passes, but a non-empty one must have at
				// least three characters.
				if (!fatherName.isEmpty() && (fatherNameInput.length() < 3)) {
					fatherNameInput.setError("at least 3 characters");
					fatherNameInput.requestFocus();
					return;
				}
				if (email.isEmpty() || !StringUtils.isValidEmail(email)) {
					emailInput.setError("enter a valid email");
					emailInput.requestFocus();
					return;
				}
				Address address = new Address();
				address.setAddress1(addrOne);
				address.setAddress2(addrTwo);
				address.setAddress3(addrThree);
				address.setCity(city);
				address.setState(state);
				// Country is always sent as a fixed value, whatever the form shows.
				address.setCountry("India");
				address.setZip(zip);

				UpdateUserProfileData data = new UpdateUserProfileData();
				data.setName(name);
				data.setEmail(email);
				data.setFatherName(fatherName);
				data.setAbout(about);
				data.setWorkLocation(workLocation);
				data.setWorkingProfile(workingProfile);
				data.setTags(tagList);
				data.setAddress(address);
				// The dialog blocks further input until the save callback dismisses it.
				ProfileUpdateRequest request = new ProfileUpdateRequest(this, data, this);
				request.execute();
				showProgressDialog();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 122:
				if (resultCode == RESULT_OK && data != null) {
					// Only the first picked item is used, and an empty or null pick list starts no
					// crop.
					List<MediaItem> selectedMedia = PickerBuilder.getPickedItems(data);
					if (selectedMedia != null && !selectedMedia.isEmpty()) {
						MediaItem mediaItem = selectedMedia.get(0);
						CropBuilder cropBuilder = CropHelper.createBuilder(Uri.fromFile(new File(mediaItem.path)));
						CropOptions cropOptions = cropBuilder.options;
						// Oval shape with a fixed 1:1 ratio gives a square, round-framed crop.
						// validate() is called before the crop intent is built from these options.
						cropOptions.cropShape = CropImageView.CropShape.OVAL;
						cropOptions.aspectRatioX = 1;
						cropOptions.aspectRatioY = 1;
						cropOptions.fixAspectRatio = true;
						cropOptions.validate();

						startActivityForResult(cropBuilder.createIntent(this), 203);
					}
				}
				break;
			case 203:
				CropImageView.CropResult result = CropHelper.getCropResult(data);
				switch (resultCode) {
					case RESULT_OK:
						Uri imageUri = result.getUri();
						profileImage.setImageURI(imageUri);
						File file = new File(imageUri.getPath());
						// Size is in whole kilobytes by integer division. For example, 150,000
						// bytes gives 146, which is more than 100, so the image is compressed.
						// 102,400 bytes gives exactly 100, so the file is uploaded unchanged.
						long actualFileSize = file.length() / 1024;
						StringUtils.logDebug();
						if (actualFileSize > 100) {
							ImageCompressConfig compressConfig = ImageCompressConfig.create(this);
							file = ImageCompressor.compress(compressConfig.context, Uri.fromFile(file), compressConfig.maxWidth, compressConfig.maxHeight, compressConfig.compressFormat, compressConfig.quality, compressConfig.destinationDirectory, compressConfig.fileNamePrefix);
						}
						String filePath = StringUtils.getFilePath(file);
						ProfileImageRequest request = new ProfileImageRequest(this, filePath, this);
						request.execute();
						progressBar.show();
						// Disabling the button keeps the form from being submitted while the
						// upload runs. The image onResult enables it again.
						updateButton.setEnabled(false);
						break;
					// 204 is handled as the crop error result code, and the toast reports the
					// message of the crop result's error.
					case 204:
						Exception error = result.getError();
						StringUtils.showToast(this, "Cropping failed: " + error.getMessage());
						break;
				}
				break;

		}
	}

	@Override
	public void onResult(BaseRequest.ResponseCode responseCode, String image) {
		progressBar.hide();
		if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
			StringUtils.showToast(this, "Profile Image is uploaded successfully!");
			StringUtils.savePreference(this, "isNeedProfileUpdate", true);
		} else {
			StringUtils.showToast(this, "Profile Image uploaded failed, Try again");
		}
		// The button is enabled again on both success and failure, so a failed upload never leaves
		// the form locked.
		updateButton.setEnabled(true);
	}

	/**
	 * Shows the dialog only if it is not already visible, so calling this twice does not stack
	 * dialogs. Any exception while creating or showing it is printed and swallowed.
	 */
	public final void showProgressDialog() {
		try {
			if (progressDialog == null) {
				progressDialog = StringUtils.createProgressDialog(this);
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public final void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
