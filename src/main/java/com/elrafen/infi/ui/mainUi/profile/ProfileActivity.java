/*
 * Shows a user's profile and switches between a personal-info section and an experience section.
 * Without a userId extra it shows the signed-in user; with one it shows the user fetched by that
 * id. onCreate starts one of two details requests and shows a progress dialog. Each request's
 * callback dismisses the dialog and, on success, stores the data and calls bindProfile, which
 * fills the views. Contact details, call and message are hidden when the viewed user's profile for
 * the viewer's active organisation is private, and they are always shown on the user's own
 * profile.
 */
package com.elrafen.infi.ui.mainUi.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.BaseRequest;
import app.network.error.NetworkErrorParser;
import app.network.request.UserDetailsByIdRequest;
import app.network.request.UserDetailsRequest;
import app.session.SessionManager;
import app.directory.adapter.ItemAdapter;
import app.util.StringUtils;
import ui.photo.PhotoPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.OrgProfile;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import static app.util.StringUtils.showToast;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, UserDetailsByIdRequest.UserDetailsByIdListener, UserDetailsRequest.UserDetailsListener {
    public ImageView backButton, profileImage, callButton, messageButton;
    public LinearLayout experienceLayout, personalInfoLayout, callMessageLayout, mobileLayout;
    public TextView personalInfoButton, experienceButton;
    public RequestOptions imageOptions;
    /**
     * Id from the intent; null means the signed-in user's own profile.
     */
    public String userId = null;
    public SessionManager sessionManager;
    public GetUserDetailsData userDetails;
    /**
     * Number used by call and message; assigned only in bindProfile's visible-contact branch.
     */
    public String phoneNumber;
    public RecyclerView orgRecycler;

    //Personal Info
    public TextView nameView, workProfileView, aboutMeView, mobileView, emailView, addressView, fullAddressView;
    public ChipGroup hobbiesChips;

    public Dialog progressDialog;

    /**
     * Closes the progress dialog opened in onCreate if it is showing, printing any exception
     * instead of throwing.
     */
    public final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn_iv:
                onBackPressed();
                break;
            // OnClick method for Experience which enables visibility of Experience and disables visibility of
            // PersonalInfo Layout
            case R.id.experiencebtn:
                // Visible or disabling the visibility of the layouts as well as changing color of the text views
                personalInfoLayout.setVisibility(View.GONE);
                experienceLayout.setVisibility(View.VISIBLE);
                personalInfoButton.setTextColor(getResources().getColor(R.color.grey));
                experienceButton.setTextColor(getResources().getColor(R.color.blue));
                break;

            // OnClick method for Personal info which enables visibility of Personal info and disables visibility of
            // Experience Layout
            case R.id.personalinfobtn:
                // Visible or disabling the visibility of the layouts as well as changing color of the text views
                personalInfoLayout.setVisibility(View.VISIBLE);
                experienceLayout.setVisibility(View.GONE);
                personalInfoButton.setTextColor(getResources().getColor(R.color.blue));
                experienceButton.setTextColor(getResources().getColor(R.color.grey));
                break;
            // Dials directly, so CALL_PHONE must be granted. Without it, if the platform says a
            // rationale is due, a toast shows and app settings open; otherwise the permission is
            // requested with code 111. Either way no call is placed on that tap.
            case R.id.call_iv:
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(call);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        showToast(this, "Allow call permission");
                        NetworkErrorParser.openAppSettings(this);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 111);
                    }
                }
                break;
            case R.id.msg_iv:
                // phoneNumber is set only when the contact section is shown, so this button only
                // ever sees the value copied there, which is null when the profile has no number.
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
                    startActivity(intent);
                }
                break;
            case R.id.profile_image:
                // userDetails is null until a details request succeeds.
                if (userDetails != null && StringUtils.isNotEmpty(userDetails.getActualPicUrl()))
                    new PhotoPopup(this, v, userDetails.getActualPicUrl());
                else
                    showToast(this, "No profile photo");
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        backButton = findViewById(R.id.back_btn_iv);
        personalInfoLayout = findViewById(R.id.personalinfo);
        experienceLayout = findViewById(R.id.experience);
        personalInfoButton = findViewById(R.id.personalinfobtn);
        experienceButton = findViewById(R.id.experiencebtn);

        personalInfoLayout.setVisibility(View.VISIBLE);
        experienceLayout.setVisibility(View.GONE);

        callMessageLayout = findViewById(R.id.call_message_layout);

        profileImage = findViewById(R.id.profile_image);

        //Personal Info
        nameView = findViewById(R.id.name_text_view);
        workProfileView = findViewById(R.id.work_profile_text);
        callButton = findViewById(R.id.call_iv);
        messageButton = findViewById(R.id.msg_iv);
        aboutMeView = findViewById(R.id.about_me_text);
        mobileLayout = findViewById(R.id.mobile_text_layout);
        mobileView = findViewById(R.id.mobile_text);
        emailView = findViewById(R.id.email_text_view);
        addressView = findViewById(R.id.address_text_view);
        fullAddressView = findViewById(R.id.full_address_text_view);
        hobbiesChips = findViewById(R.id.hobbies_chips);
        orgRecycler = findViewById(R.id.profile_org_recycler);

        orgRecycler.setHasFixedSize(true);
        orgRecycler.setLayoutManager(new LinearLayoutManager(this));

        profileImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        personalInfoButton.setOnClickListener(this);
        experienceButton.setOnClickListener(this);

        sessionManager = SessionManager.getInstance(this);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        GetUserDetailsData userData = new GetUserDetailsData();


        // With no userId the signed-in user's details are fetched; otherwise the id is set on the
        // request payload and that user is fetched. Both listeners end in bindProfile.
        if (userId == null) {
            new UserDetailsRequest(this, userData, this).execute();
        } else {
            userData.setId(userId);
            new UserDetailsByIdRequest(this, userData, this).execute();
        }

        // Same lazy create-and-show pattern as the progress handling elsewhere; whichever details
        // callback runs closes it.
        try {
            if (progressDialog == null)
                progressDialog = StringUtils.createProgressDialog(this);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Circle-cropped, disk-cached avatar options with the person icon as placeholder and error
        // image, used by bindProfile.
        imageOptions = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person);
    }

    /**
     * Fills every section from one details object. The picture loads only when a URL is present;
     * otherwise the image view keeps what the layout gives it.
     */
    public final void bindProfile(GetUserDetailsData userDetails) {

        if (StringUtils.isNotEmpty(userDetails.getActualPicUrl()))
            Glide.with(this)
                    .load(userDetails.getActualPicUrl())
                    .apply(imageOptions)
                    .into(profileImage);
        nameView.setText(userDetails.getName());
        emailView.setText(userDetails.getMailId());
        mobileView.setText(userDetails.getActiveMobileNumber());
        List<OrgProfile> orgProfiles = userDetails.getOrgProfiles();
        boolean isPrivate = false;
        // Privacy applies only when viewing someone else. Their org profile whose id equals the
        // viewer's active organisation id decides it, and with no matching profile the contact
        // section stays visible.
        if (userId != null && !userId.equals(sessionManager.getUserDetails().getId())) {

            for (OrgProfile orgProfile : orgProfiles) {
                if (sessionManager.getOrgId().equals(orgProfile.getId())) {
                    isPrivate = orgProfile.isPrivate();
                    break;
                }
            }
        }
        if (!isPrivate) {
            callMessageLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
            // The number is copied and the listeners attached only here, so call and message do
            // nothing when the section is hidden.
            phoneNumber = userDetails.getActiveMobileNumber();
            callButton.setOnClickListener(this);
            messageButton.setOnClickListener(this);
        } else {
            callMessageLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
        }
        // Each hobby becomes a non-clickable chip with white text on the primary colour, appended
        // to the group.
        if (userDetails.getHobbies() != null) {
            for (String tag : userDetails.getHobbies()) {
                Chip chip = new Chip(hobbiesChips.getContext());
                chip.setText(tag);
                chip.setClickable(false);
                chip.setChipBackgroundColorResource(R.color.colorPrimary);
                chip.setTextColor(Color.WHITE);
                hobbiesChips.addView(chip);
            }
        }
        // Work profile is shown only when present; otherwise the view keeps its layout visibility.
        if (StringUtils.isNotEmpty(userDetails.getWorkProfile())) {
            workProfileView.setText(userDetails.getWorkProfile());
            workProfileView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNotEmpty(userDetails.getAboutMe()))
            aboutMeView.setText(userDetails.getAboutMe());
        // Builds two texts. The short line joins city, state and country with a comma and space,
        // e.g. city A and state B give "A, B". The full address lists the non-empty address lines,
        // city, state, country and finally zip, each after a newline. Zip appears only in the full
        // address.
        if (userDetails.getAddress() != null) {
            String addString = "";
            StringBuilder addressBuilder = new StringBuilder();
            if (StringUtils.isNotEmpty(userDetails.getAddress().getAddress1()))
                addressBuilder.append(userDetails.getAddress().getAddress1());
            if (StringUtils.isNotEmpty(userDetails.getAddress().getAddress2())) {
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getAddress2());
            }
            if (StringUtils.isNotEmpty(userDetails.getAddress().getAddress3())) {
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getAddress3());
            }
            if (StringUtils.isNotEmpty(userDetails.getAddress().getCity())) {
                addString = userDetails.getAddress().getCity();
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getCity());
            }
            if (StringUtils.isNotEmpty(userDetails.getAddress().getState())) {
                addString = addString + ", " + userDetails.getAddress().getState();
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getState());
            }
            if (StringUtils.isNotEmpty(userDetails.getAddress().getCountry())) {
                addString = addString + ", " + userDetails.getAddress().getCountry();
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getCountry());
            }
            addressView.setText(addString);
            if (StringUtils.isNotEmpty(userDetails.getAddress().getZip())) {
                addressBuilder.append("\n");
                addressBuilder.append(userDetails.getAddress().getZip());
            }
            fullAddressView.setText(addressBuilder.toString());
        }


        // The list is copied before it is handed to the adapter, and no click listener is passed.
        ItemAdapter orgListAdapter = new ItemAdapter(this, new ArrayList<>(userDetails.getOrgProfiles()), 3, null);
        orgRecycler.setAdapter(orgListAdapter);
    }

    /**
     * Callback for the by-id request; on failure only the progress dialog closes and the views
     * stay unfilled.
     */
    @Override
    public void onUserDetailsByIdResult(BaseRequest.ResponseCode responseCode, GetUserDetailsData data) {
        dismissProgress();
        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            // Stored so a tap on the profile image can open the full picture.
            userDetails = data;
            bindProfile(data);
        }
    }

    /**
     * Callback for the signed-in user's request, handled the same way as the by-id one.
     */
    @Override
    public void onResult(BaseRequest.ResponseCode responseCode, GetUserDetailsData data) {
        dismissProgress();
        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            userDetails = data;
            this.bindProfile(data);
        }
    }
}
