/*
 * Fetches one user's profile by id and writes it into the caller's GetUserDetailsData. The
 * constructor takes the id from that object for the URL query and adds a bearer token from
 * SessionManager. onSuccess copies the scalar fields, the optional hobbies, address and
 * coordinates, the privacy flag and a rebuilt org profile list into that same object, then hands
 * it to the listener. A non-SUCCESS status, a parse error or a network error passes null instead,
 * so the caller gets the object only on success.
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

public class UserDetailsByIdRequest extends BaseRequest {

    public interface UserDetailsByIdListener {
        void onUserDetailsByIdResult(ResponseCode code, GetUserDetailsData userDetails);
    }
    /**
     * Supplies the id for the query and receives the parsed profile; it is changed in place.
     */
    public GetUserDetailsData userDetails;
    public UserDetailsByIdListener listener;
    public Context context;

    public UserDetailsByIdRequest (Context context, GetUserDetailsData userDetails, UserDetailsByIdListener listener) {
        super(context, RequestType.COMMON_REQUEST_GET_USER_DETAIL_BY_USER_ID, HttpMethod.COMMON_REQUEST_METHOD_GET, null);

        this.userDetails = userDetails;
        this.context = context;
        this.listener = listener;

        // Appended to the inherited url, so an id of 15 adds id=15.
        url = url + "id=" + userDetails.getId();

        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            String resp = response.getString("status");
            if (!resp.equals("SUCCESS")) {
                // Every path other than success passes null rather than userDetails.
                listener.onUserDetailsByIdResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, null);
                return;
            }

            JSONObject dataObj = response.getJSONObject("data");

            // Fields are written as they are parsed, so a later JSONException leaves this object
            // partly updated even though the listener receives null.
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

            // When hobbies is null the previous list is left in place rather than cleared; a null
            // address is handled the same way below.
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

            // getString turns a JSON null into the text "null", so this tests for a null latitude;
            // longitude is read only together with it, and both keep their prior values when
            // latitude is null.
            if (!dataObj.getString("latitude").equals("null")) {
                userDetails.setLatitude(dataObj.getDouble("latitude"));
                userDetails.setLongitude(dataObj.getDouble("longitude"));
            }

            userDetails.setThumbnailPicUrl(dataObj.getString("thumbnailPicUrl"));
            userDetails.setActualPicUrl(dataObj.getString("actualPicUrl"));
            userDetails.setVerified(dataObj.getBoolean("verified"));
            // A null or missing isPrivate is stored as false.
            if (dataObj.isNull("isPrivate")) {
                userDetails.setPrivate(false);
            } else {
                userDetails.setPrivate(dataObj.getBoolean("isPrivate"));
            }

            // A fresh list replaces any earlier profiles, so repeated calls do not pile up
            // entries.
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
                // -1 marks a null duration, tested through the "null" text as with latitude:
                // "durations": null gives -1 and "durations": 4 gives 4.
                int durations = -1;
                String durationsStr = orgProfile.getString("durations");
                if (!durationsStr.equals("null"))
                    durations = orgProfile.getInt("durations");

                String orgName = orgProfile.getString("orgName");
                boolean verified = orgProfile.getBoolean("verified");
                // The per-profile privacy flag is read from the key private, unlike the user-level
                // isPrivate.
                boolean isPrivate = orgProfile.getBoolean("private");

                OrgProfile profile = new OrgProfile(orgId, orgName, startYear, batch, course, durations, verified, isPrivate);
                userDetails.getOrgProfiles().add(profile);

            }

            // The listener gets the same object that was passed to the constructor, now filled.
            listener.onUserDetailsByIdResult(ResponseCode.COMMON_RES_SUCCESS, userDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onUserDetailsByIdResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, null);
        }
    }

    @Override
    public void onError(VolleyError error) {

        // Only the status from the parsed error reaches the listener, with null data.
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        listener.onUserDetailsByIdResult(info.status, null);
    }
}
