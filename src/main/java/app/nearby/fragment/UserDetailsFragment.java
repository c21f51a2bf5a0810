/*
 * Shows the signed-in user's profile from the session cache and refreshes it from the server with
 * UserDetailsRequest. A successful reply is stored in SessionManager, read back and bound to the
 * views, while a profile authentication failure logs the user out. Buttons open the profile edit,
 * full profile and organization screens, or log out. An OK result from the edit or organization
 * screen triggers a fresh fetch. profileLoaded records whether the latest fetch succeeded, so
 * onResume keeps retrying until one does.
 */
package app.nearby.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.network.BaseRequest;
import app.network.request.UserDetailsRequest;
import app.session.SessionManager;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.ui.mainUi.profile.OrgProfileActivity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.elrafen.infi.ui.mainUi.profile.UpdateProfileActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class UserDetailsFragment extends Fragment implements View.OnClickListener, UserDetailsRequest.UserDetailsListener
{
    public FloatingActionButton fabAdd;
    public ImageView profileImage;
    public TextView nameText;
    public TextView emailText;
    public TextView mobileText;
    public TextView cityText;
    public TextView allInfoButton;
    public TextView manageOrgButton;
    public TextView logoutButton;

    public GetUserDetailsData userDetails;
    public SessionManager session;

    /**
     * profileLoaded is true only after a successful fetch; it is cleared before each refetch
     * started from onActivityResult.
     */
    public boolean firstResume = true, profileLoaded = false;

    @Override
    public void onResult(BaseRequest.ResponseCode code, GetUserDetailsData data) {

        switch (code) {
            case COMMON_RES_SUCCESS: {
                profileLoaded = true;
                // The data is saved first and then reread from the session, so the views show what
                // the session holds rather than the raw response.
                session.saveUserDetails(data);
                userDetails = session.getUserDetails();
                bindUserDetails();
            }
            break;
            // An authentication failure ends the session; other error codes leave the current
            // views as they are.
            case COMMON_RES_PROFILE_AUTHENTICATION_FAILED : StringUtils.logout(getActivity());
                break;
            default:
                break;
        }
    }

    public UserDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super .onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_user, container, false);
        fabAdd = view.findViewById(R.id.fab);
        profileImage = view.findViewById(R.id.profile_pic);
        nameText = view.findViewById(R.id.name_text_view);
        emailText = view.findViewById(R.id.email_text_view);
        mobileText = view.findViewById(R.id.mobile_text_view);
        cityText = view.findViewById(R.id.city_text_view);
        allInfoButton = view.findViewById(R.id.all_info_btn);
        logoutButton = view.findViewById(R.id.text_btn_logout);
        manageOrgButton = view.findViewById(R.id.text_btn_manage_org);

        fabAdd.setOnClickListener(this);
        allInfoButton.setOnClickListener(this);
        manageOrgButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        session = SessionManager.getInstance(getContext());
        // The cached copy is shown at once; onResume then fetches the latest one.
        userDetails = session.getUserDetails();

        bindUserDetails();

        boolean needProfileUpdate = StringUtils.getBoolean(getContext(), "isNeedProfileUpdate");
        if(!needProfileUpdate) {
            // The update screen opens with request code 111, the same as the floating button,
            // whenever this stored flag reads false.
            startActivityForResult(new Intent(getContext(), UpdateProfileActivity.class), 111);
        }

        return view;
    }

    public final void bindUserDetails() {

        // Nothing is shown until details exist, either cached in the session or fetched.
        if(userDetails == null)
            return;

        // The picture is only loaded for a non-empty URL; otherwise the image view keeps its
        // layout default.
        if(StringUtils.isNotEmpty(userDetails.getThumbnailPicUrl()))
            Glide.with(this).load(userDetails.getThumbnailPicUrl()).into(profileImage);

        nameText.setText(userDetails.getName());
        emailText.setText(userDetails.getMailId());
        mobileText.setText(userDetails.getActiveMobileNumber());

        // The city line is written only when an address with a non-empty city exists, as city,
        // comma, state, e.g. "Springfield, IL". Otherwise the text view keeps its previous text.
        if(userDetails.getAddress() != null)
        {
            if(StringUtils.isNotEmpty(userDetails.getAddress().getCity())) {
                cityText.setText(userDetails.getAddress().getCity() + ", " + userDetails.getAddress().getState());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab: {

                startActivityForResult(new Intent(getContext(), UpdateProfileActivity.class), 111);
                break;
            }
            case R.id.all_info_btn: {
                startActivity(new Intent(getContext(), ProfileActivity.class));
                break;
            }
            case R.id.text_btn_manage_org : {
                // Code 222 marks a return from the organization screen; onActivityResult treats it
                // like 111.
                startActivityForResult(new Intent(getContext(), OrgProfileActivity.class), 222);
                break;
            }
            case R.id.text_btn_logout : {
                StringUtils.logout(getActivity());
                break;
            }
            default: break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled edit keeps the loaded data; only RESULT_OK from either screen refetches.
        if(requestCode == 111 || requestCode == 222)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                profileLoaded = false;
                GetUserDetailsData userDetails = new GetUserDetailsData();
                // The request is given a new GetUserDetailsData, and the details shown come from
                // the data passed to onResult.
                UserDetailsRequest userDetailsRequest = new UserDetailsRequest(getContext(), userDetails, this);
                userDetailsRequest.execute();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Fetches on the first resume and on any later resume while no fetch has succeeded, since
        // profileLoaded is only set in onResult's success case.
        if(firstResume || !profileLoaded){
            GetUserDetailsData userDetails = new GetUserDetailsData();
            UserDetailsRequest userDetailsRequest = new UserDetailsRequest(getContext(), userDetails, this);
            userDetailsRequest.execute();
            firstResume = false;
        }
    }
}
