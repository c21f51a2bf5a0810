/*
 * Builds a post from two text fields, an organisation chosen in a spinner and an optional picked
 * image, then sends it to the server. An image goes through the gallery picker (request 122), then
 * the crop screen (request 203), then compression when the file is over 200 KB, and its final path
 * is stored in imagePath. When the post menu item is tapped with an image, the file is uploaded to
 * S3 first and the request data waits in postRequest until onStateChanged sees COMPLETED and calls
 * submitPost. Without an image, submitPost runs at once. A progress dialog covers the upload and
 * the request, and a success response finishes the activity with RESULT_OK.
 */
package com.elrafen.infi.ui.mainUi.post;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.StringUtils;
import app.compress.ImageCompressConfig;
import app.compress.ImageCompressor;
import app.shared.core.media.upload.S3Uploader;
import app.network.BaseRequest;
import app.network.request.CreatePostRequest;
import app.session.SessionManager;
import picker.PickerBuilder;
import picker.MediaType;
import picker.model.MediaItem;
import crop.CropHelper;
import crop.builder.CropBuilder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.data.PostRequestData;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.ui.customView.CircularImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePostActivity extends AppCompatActivity implements View.OnClickListener, CreatePostRequest.PostCallback, S3Uploader.UploadListener {

    public static final String TAG = CreatePostActivity.class.getSimpleName();
    /**
     * Path of the cropped, and possibly compressed, image file to upload; it stays null until a
     * crop succeeds, and null selects the no-image branch when posting.
     */
    public String imagePath;
    public CircularImageView profileImage;
    public TextView nameText;
    public Spinner orgSpinner;
    public EditText titleEdit;
    public EditText statusEdit;
    public ImageView postImage;
    public FloatingActionButton fab;
    /**
     * Read by onPrepareOptionsMenu to decide whether the post item is disabled; set by
     * titleWatcher.
     */
    public boolean hasTitle;
    public Dialog progressDialog;
    /**
     * Built when posting; with an image it is held from the start of the S3 upload until the
     * COMPLETED callback, when submitPost sends it.
     */
    public PostRequestData postRequest;

    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty, so "   " gives false; invalidateOptionsMenu
            // makes the menu be prepared again so the new flag applies.
            hasTitle = !s.toString().trim().isEmpty();
            invalidateOptionsMenu();
        }
    };
    public GetUserDetailsData userDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        profileImage = findViewById(R.id.profile_pic);
        nameText = findViewById(R.id.name);
        orgSpinner = findViewById(R.id.org_spinner);
        fab = findViewById(R.id.fab);
        statusEdit = findViewById(R.id.status_et);
        titleEdit = findViewById(R.id.title_et);
        postImage = findViewById(R.id.post_iv);

        fab.setOnClickListener(this);
        // The watcher is attached to statusEdit, so hasTitle follows the status text.
        statusEdit.addTextChangedListener(titleWatcher);

        // Kept in a field because onOptionsItemSelected maps the spinner position back to an org
        // profile id through it.
        userDetails = SessionManager.getInstance(this).getUserDetails();

        Glide.with(this)
                .load(userDetails.getThumbnailPicUrl())
                .into(profileImage);
        nameText.setText(userDetails.getName());

        // Names are added in getOrgProfiles() order, so spinner position i stands for profile i.
        List<String> orgNames = new ArrayList<>();
        for (OrgProfile orgProfile : userDetails.getOrgProfiles()) {
            orgNames.add(orgProfile.getName());
        }
        ArrayAdapter orgSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orgNames);
        orgSpinner.setAdapter(orgSpinnerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crete_post_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Opens the gallery picker; the result comes back with request code 122
                PickerBuilder picker = PickerBuilder.create(this);
                picker.config.theme = R.style.AppTheme;
                picker.config.setMediaType(MediaType.ALL);
                picker.config.setMultiple(true);
                picker.config.title = "Gallery";
                picker.config.subtitle = "Tap to select";
                picker.prepare();
                picker.startForResult(122);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.post_btn:
                if (StringUtils.isNetworkAvailable(this)) {
                    String postName = titleEdit.getText().toString().trim();
                    String description = statusEdit.getText().toString().trim();
                    // Relies on the spinner positions matching getOrgProfiles() order, as built in
                    // onCreate. With no org profile the spinner is empty and the post goes to the
                    // active organisation.
                    int orgPosition = orgSpinner.getSelectedItemPosition();
                    String orgProfileId = orgPosition < 0 ? SessionManager.getInstance(this).getOrgId() : userDetails.getOrgProfiles().get(orgPosition).getId();
                    // An empty status sends nothing and only turns the hint red; this check uses
                    // the untrimmed text, so "  " passes here while description becomes "".
                    if (statusEdit.getText().toString().isEmpty())
                        statusEdit.setHintTextColor(getResources().getColor(R.color.red));
                    else {
                        statusEdit.setHintTextColor(getResources().getColor(R.color.grey));
                        if (imagePath != null) {
                            // The same key is given to the uploader and stored in the request, so
                            // the request carries the key under which the file is uploaded.
                            String s3Key = StringUtils.encodeImage(imagePath);
                            S3Uploader s3Uploader = new S3Uploader(this, s3Key, imagePath, this);
                            s3Uploader.startUpload();
                            showProgressDialog();
                            postRequest = new PostRequestData(postName, description, null, null, orgProfileId, s3Key);
                        } else {
                            postRequest = new PostRequestData(postName, description, null, null, orgProfileId, null);
                            // No upload is needed, so the request goes out straight away.
                            submitPost();
                        }
                    }
                } else {
                    StringUtils.showToast(this, "No internet connection");
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 122:
                if (resultCode == RESULT_OK && data != null) {
                    // Multiple selection is enabled in the picker, but only the first picked item
                    // is sent to the crop screen; the rest are ignored.
                    List<MediaItem> pickedItems = PickerBuilder.getPickedItems(data);
                    if (pickedItems != null && !pickedItems.isEmpty()) {
                        MediaItem media = pickedItems.get(0);
                        CropBuilder cropBuilder = CropHelper.createBuilder(Uri.fromFile(new File(media.path)));
                        cropBuilder.options.validate();
                        startActivityForResult(cropBuilder.createIntent(this), 203);
                    }
                }
                break;
            case 203:
                // The crop result is read before the result code is checked; it supplies the URI
                // on success and the error on code 204.
                CropImageView.CropResult result = CropHelper.getCropResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    postImage.setImageURI(resultUri);
                    postImage.setVisibility(View.VISIBLE);
                    imagePath = resultUri.getPath();
                    // Size in whole KB by integer division: 300,000 bytes gives 292 KB, over 200,
                    // so it is compressed; 150,000 bytes gives 146 KB and is kept as is.
                    long fileSizeKb = new File(imagePath).length() / 1024;
                    StringUtils.logDebug();
                    if (fileSizeKb > 200) {
                        ImageCompressConfig compressConfig = ImageCompressConfig.create(this);
                        File file = ImageCompressor.compress(compressConfig.context,
                                resultUri,
                                compressConfig.maxWidth,
                                compressConfig.maxHeight,
                                compressConfig.compressFormat,
                                compressConfig.quality,
                                compressConfig.destinationDirectory,
                                compressConfig.fileNamePrefix);
                        // From here imagePath points at the compressed copy, while postImage still
                        // shows the cropped file.
                        imagePath = file.getPath();
                    }
                } else if (resultCode == 204) {
                    Exception error = result.getError();
                    StringUtils.showToast(this, "Cropping failed: " + error.getMessage());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This only ever disables the item; when hasTitle is true the item is left in its state
        // from the inflated menu.
        if (!hasTitle) {
            menu.findItem(R.id.post_btn).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The dialog is created on first use and then reused; the isShowing check stops a second show
     * when the upload start and submitPost both call this. Any exception while creating or showing
     * it is printed and not rethrown.
     */
    public final void showProgressDialog() {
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
     * Does nothing when no dialog has been created or it is already hidden; exceptions are printed
     * and not rethrown.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        dismissProgressDialog();
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, PostRequestData postData) {
        dismissProgressDialog();
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            setResult(RESULT_OK);
            finish();
        }


    }

    /**
     * Does nothing while postRequest is null, so it needs onOptionsItemSelected to have built the
     * request first.
     */
    public void submitPost() {
        if (postRequest != null) {
            new CreatePostRequest(this, postRequest,
                    CreatePostRequest.PostType.POST, this)
                    .execute();
            showProgressDialog();
        }
    }

    @Override
    public void onProgressChanged(int percentage) {
        StringUtils.logDebug();
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        StringUtils.logDebug();
        switch (newState) {

            case WAITING:
            case RESUMED_WAITING:
            case WAITING_FOR_NETWORK:
            case PENDING_NETWORK_DISCONNECT:
            case PART_COMPLETED:
            case IN_PROGRESS:
                // upload still running, keep the dialog open
                break;
            case COMPLETED:
                dismissProgressDialog();
                // The dialog is dismissed and then shown again by submitPost for the request
                // phase.
                submitPost();
                break;
            case FAILED:
                dismissProgressDialog();
                StringUtils.showToast(this, "Post Creating failed, Please try again");
                break;
            // Any other state (canceled, paused, unknown) is treated as a failure and closes the
            // dialog.
            default:
                dismissProgressDialog();
                StringUtils.showToast(this, "Something went wrong, Please try again");
                break;
        }

    }
}
