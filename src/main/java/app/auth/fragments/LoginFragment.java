/*
 * Signs a user in from a login id and password and, on success, fetches the user's details before
 * opening the home screen. A tap on the login button checks the inputs and sends a login request
 * whose answer comes back to onLoginResult. On success that method stores the access token in the
 * session preferences and chains a user-details request, whose answer comes back to onResult.
 * onResult then saves the serialized details and the logged-in flag, and replaces the task with
 * Home2Activity. The host activity must implement AuthEventListener, which handles the sign-up
 * link, and one progress dialog is shown while each request runs.
 */
package app.auth.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.auth.AuthEventListener;
import app.network.BaseRequest.ResponseCode;
import app.network.request.LoginRequest;
import app.network.request.UserDetailsRequest;
import app.session.SessionManager;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.data.LoginData;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.google.gson.Gson;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginRequest.LoginCallback,
        UserDetailsRequest.UserDetailsListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    public AuthEventListener authListener;

    /**
     * Created lazily by showProgress on first use and reused for both requests.
     */
    public Dialog progressDialog;

    //UI elements
    public EditText loginIdInput;
    public EditText passwordInput;
    public AppCompatButton loginButton;
    public TextView signUpLink;

    //Required empty public constructor
    public LoginFragment() {
    }

    //Create fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * create view for login fragment,
     * set click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        loginIdInput = view.findViewById(R.id.input_login_id);
        passwordInput = view.findViewById(R.id.input_password);
        loginButton = view.findViewById(R.id.btn_login);
        signUpLink = view.findViewById(R.id.link_signup);

        loginButton.setOnClickListener(this);
        signUpLink.setOnClickListener(this);

        // return the view
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, not later on a
        // sign-up tap.
        if (context instanceof AuthEventListener) {
            authListener = (AuthEventListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AuthEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not keep the activity alive.
        authListener = null;
    }

    /**
     * login button and sign up link click listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String loginId = loginIdInput.getText().toString();
                String password = passwordInput.getText().toString();
                //validate the inputs
                if (loginId.length() != 10) {
                    loginIdInput.setError("enter a valid mobile number");
                    loginIdInput.requestFocus();
                } else if (password.isEmpty()) {
                    passwordInput.setError("can't be empty");
                    passwordInput.requestFocus();
                } else {
                    //validation passed
                    LoginData loginData = new LoginData(loginId, password);
                    // The fragment is passed as the callback, so the answer arrives in
                    // onLoginResult.
                    LoginRequest loginReq = new LoginRequest(getActivity(), loginData, this);
                    loginReq.execute();
                    showProgress();
                }
                break;
            case R.id.link_signup:
                authListener.openSignUp();
                break;
            default:
                // Only the login button and the sign-up link are given this listener, so any other
                // view reaching here is treated as a programming error.
                throw new RuntimeException(v.toString() + " must use a switch case");
        }
    }

    @Override
    public void onLoginResult(ResponseCode responseCode, LoginData loginData) {
        // Dismissed before the branch so every response code clears the dialog.
        hideProgress();
        switch (responseCode) {
            case COMMON_RES_SUCCESS:
                SessionManager sessionManager = SessionManager.getInstance(getContext());
                String accessToken = loginData.getAccessToken();
                // A fresh editor is stored on the shared session object; the token is saved under
                // "access_token" and written in the background by apply.
                sessionManager.editor = sessionManager.prefs.edit();
                sessionManager.editor.putString("access_token", accessToken);
                sessionManager.editor.apply();
                //now get user details
                GetUserDetailsData getUserData = new GetUserDetailsData();
                UserDetailsRequest userDataReq = new UserDetailsRequest(getActivity(), getUserData, this);
                userDataReq.execute();
                // The dialog is shown again for the details request while the toast reports that
                // login itself succeeded.
                showProgress();
                StringUtils.showToast(getActivity(), "Login Success");
                break;
            case COMMON_RES_PROFILE_AUTHENTICATION_FAILED:
                StringUtils.showToast(getActivity(), "Login Failed, Invalid username or password.");
                break;
            default:
                // Any other code shows the message carried back in the login data.
                StringUtils.showToast(getActivity(), loginData.getMessage());
                break;
        }
    }

    @Override
    public void onResult(ResponseCode responseCode, GetUserDetailsData userData) {
        hideProgress();
        if (responseCode == ResponseCode.COMMON_RES_SUCCESS) {
            SessionManager sessionManager = SessionManager.getInstance(getContext());
            // The token saved in onLoginResult is copied into the details, so the JSON stored
            // below contains it.
            userData.setAccessToken(sessionManager.getAccessToken());
            sessionManager.editor = sessionManager.prefs.edit();
            String sessionJson = new Gson().toJson(userData);
            sessionManager.editor.putString("session_data", sessionJson);
            sessionManager.editor.putBoolean("is_logged_in", true);
            sessionManager.editor.apply();
            // Takes the first organisation profile, so the details must list at least one.
            sessionManager.saveOrgId(userData.getOrgProfiles().get(0).getId());
            Intent intent = new Intent(getContext(), Home2Activity.class);
            // CLEAR_TOP with NEW_TASK starts home in a new task; finishing the host closes the
            // auth screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            // On failure the user stays on this screen, and the access token saved earlier stays
            // in the preferences.
            Toast.makeText(getActivity(), "Some problem while accessing server for user data, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismiss errors are printed and not rethrown, so a callback arriving late cannot crash the
     * screen.
     */
    public final void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showProgress() {
        try {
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
