/*
 * Fetches the signed-in user's own profile and writes it into the caller's GetUserDetailsData. The
 * constructor sends no query parameters and adds only an Authorization header carrying the
 * session's bearer token. onSuccess copies the scalar fields, the optional hobbies, address and
 * coordinates, and a rebuilt org profile list into that object and then passes it to the listener.
 * A non-SUCCESS status, a parse failure or a network error passes null instead of the object.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.OrgProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsRequest extends BaseRequest {


    public interface UserDetailsListener {
        void onResult(ResponseCode code, GetUserDetailsData userDetails);
    }
    /**
     * Receives the parsed profile and is changed in place rather than replaced.
     */
    public GetUserDetailsData userDetails;
    public UserDetailsListener listener;
    public Context context;

    public UserDetailsRequest (Context context, GetUserDetailsData userDetails, UserDetailsListener listener) {
        super(context, RequestType.COMMON_REQUEST_GET_USER_DETAIL, HttpMethod.COMMON_REQUEST_METHOD_GET, null);

        this.userDetails = userDetails;
        this.context = context;
        this.listener = listener;

        HashMap<String,String> headers = new HashMap<>();
        // The token is the only user-specific value this request sends, and it is read once, at
        // construction.
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            String resp = response.getString("status");
            if (!resp.equals("SUCCESS")) {
                // Every path other than success passes null rather than userDetails.
                listener.onResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, null);
                return;
            }

            JSONObject dataObj = response.getJSONObject("data");

            // Fields are written as they are parsed, so a later JSONException leaves this object
            // partly updated while the listener receives null.
            userDetails.setId(dataObj.getString("id"));
            userDetails.setUserId(dataObj.getString("userId"));
            userDetails.setName(dataObj.getString("name"));
            userDetails.setFatherName(dataObj.getString("fatherName"));
            userDetails.setActiveMobileNumber(dataObj.getString("activeMobileNumber"));
            userDetails.setMailId(dataObj.getString("mailId"));
            userDetails.setWorkingIn(dataObj.getString("workingIn"));
            userDetails.setWorkProfile(dataObj.getString("workProfile"));
            userDetails.setAboutMe(dataObj.getString("aboutMe"));
            userDetails.setCountryCode(dataObj.getString("countryCode"));

            // When hobbies is null the previous list stays; a null address likewise leaves the
            // stored address untouched.
            if (!dataObj.isNull("hobbies")){
                JSONArray hobbiesObj = dataObj.getJSONArray("hobbies");
                List<String> hobbyList = new ArrayList<>();

                for (int i=0 ; i<hobbiesObj.length() ; i++) {
                    hobbyList.add(hobbiesObj.getString(i));
                }

                userDetails.setHobbies(hobbyList);
            }

            if (!dataObj.isNull("address")) {
                JSONObject addressObj = dataObj.getJSONObject("address");
                Address address = new Address();
                address.setAddress1(addressObj.getString("address1"));
                address.setAddress2(addressObj.getString("address2"));
                address.setAddress3(addressObj.getString("address3"));
                address.setLocality(addressObj.getString("locality"));
                address.setCity(addressObj.getString("city"));
                address.setState(addressObj.getString("state"));
                address.setCountry(addressObj.getString("country"));
                address.setZip(addressObj.getString("zip"));
                address.setAddressType(addressObj.getString("addressType"));

                userDetails.setAddress(address);
            }

            // getString turns a JSON null into the text "null", so this skips a null latitude;
            // longitude is read only with it, and both keep prior values otherwise.
            if (!dataObj.getString("latitude").equals("null")) {
                userDetails.setLatitude(dataObj.getDouble("latitude"));
                userDetails.setLongitude(dataObj.getDouble("longitude"));
            }

            userDetails.setThumbnailPicUrl(dataObj.getString("thumbnailPicUrl"));
            userDetails.setActualPicUrl(dataObj.getString("actualPicUrl"));
            userDetails.setVerified(dataObj.getBoolean("verified"));

            // A fresh list replaces earlier profiles, so calling again does not add duplicates.
            userDetails.setOrgProfiles(new ArrayList<OrgProfile>());
            JSONArray orgProfileObj = dataObj.getJSONArray("orgProfiles");

            for (int i=0 ; i<orgProfileObj.length() ; i++) {
                JSONObject orgProfile = orgProfileObj.getJSONObject(i);
                String orgId = orgProfile.getString("orgId");

                // A null startYear becomes 0.
                int startYear = 0;
                if (!orgProfile.isNull("startYear"))
                    startYear = orgProfile.getInt("startYear");

                int batch = orgProfile.getInt("batch");
                String course = orgProfile.getString("course");
                // -1 marks a null duration, found through the "null" text: "durations": null gives
                // -1 and "durations": 3 gives 3.
                int durations = -1;
                String durationsStr = orgProfile.getString("durations");
                if (!durationsStr.equals("null"))
                    durations = orgProfile.getInt("durations");

                String orgName = orgProfile.getString("orgName");
                boolean verified = orgProfile.getBoolean("verified");
                // The per-profile privacy flag comes from the key private.
                boolean isPrivate = orgProfile.getBoolean("private");

                OrgProfile profile = new OrgProfile(orgId, orgName, startYear, batch, course, durations, verified, isPrivate);
                userDetails.getOrgProfiles().add(profile);

            }

            // The listener gets the same object passed to the constructor, now filled.
            listener.onResult(ResponseCode.COMMON_RES_SUCCESS, userDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, null);
        }
    }

    @Override
    public void onError(VolleyError error) {

        // Only the status from the parsed error is passed on, with null data.
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        listener.onResult(info.status, null);
    }

}
