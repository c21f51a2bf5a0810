/*
 * Requests one organisation's user directory with a bearer-token GET and turns the JSON reply into
 * DirectoryUser objects held in a GetUsersDetailsData. The constructor sets the headers and the
 * query URL. The base class then calls either onSuccess with the parsed body or onError with a
 * Volley failure. Both paths report through UsersCallback with the same usersData object, so a
 * caller gets the list with a ResponseCode and, on failure, a message.
 */
package app.network.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;

import com.elrafen.infi.data.GetUsersDetailsData;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.DirectoryUser;
import com.elrafen.infi.model.OrgProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;
import app.util.StringUtils;

/**
 * Fetches the user directory for one organisation and reports the parsed list through the
 * callback.
 */
public class GetUsersDetailsRequest extends BaseRequest
{
    public Context context;
    public UsersCallback callback;
    /**
     * Holds the parsed users and any error message; every callback from this request receives this
     * same instance.
     */
    public GetUsersDetailsData usersData;

    public GetUsersDetailsRequest(Context context,@NonNull String orgId, UsersCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_GET_USERS_DETAIL_BY_ORG_ID_AND_BATCH_AND_COURSE, HttpMethod.COMMON_REQUEST_METHOD_GET, null);
        this.context = context;
        this.callback = callback;
        usersData = new GetUsersDetailsData();

        // Add HTTP headers
        HashMap<String, String> headers = new HashMap<>();

        // The access token is read from the session when the request is constructed, not when it
        // is sent.
        headers.put("Authorization","bearer "+ SessionManager.getInstance(this.context).getAccessToken());
        this.headers = headers;

        String batch = null;
        String course = null;
        // Build URL with query parameters
        String url = this.url + "orgId=" + orgId;
        if(StringUtils.isNotEmpty(batch)) {
            url += "&batch=" + batch;
        }
        if(StringUtils.isNotEmpty(course)) {
            url += "&course=" + course;
        }

        this.url = url;
    }

    @Override
    public void onSuccess(JSONObject data)
    {
        try {
            // Any status other than SUCCESS yields NO_DATA_FOUND with usersData left as it was; a
            // reply with no status key throws and is reported as INTERNAL_ERROR.
            if(data.getString("status").equals("SUCCESS")) {
                JSONArray dataArray = data.getJSONArray("data");
                // Clearing first means a reused request replaces the list from an earlier reply
                // instead of appending to it.
                usersData.getUsers().clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject userJson = dataArray.getJSONObject(i);
                    DirectoryUser user = new DirectoryUser();
                    // getString throws JSONException for a missing key, so each of these fields is
                    // required; one absent field aborts the whole parse and leaves any users
                    // already added in the list.
                    user.setId(userJson.getString("id"));
                    user.setUserId(userJson.getString("userId"));
                    user.setName(userJson.getString("name"));
                    user.setFatherName(userJson.getString("fatherName"));
                    user.setActiveMobileNumber(userJson.getString("activeMobileNumber"));
                    user.setMailId(userJson.getString("mailId"));
                    user.setWorkingIn(userJson.getString("workingIn"));
                    user.setWorkProfile(userJson.getString("workProfile"));
                    user.setAboutMe(userJson.getString("aboutMe"));
                    user.setCountryCode(userJson.getString("countryCode"));

                    // isNull is true for a missing key as well as for JSON null, so hobbies and
                    // address are optional; when either is absent its setter is never called.
                    if(!userJson.isNull("hobbies")){
                        JSONArray hobbiesJSON = userJson.getJSONArray("hobbies");
                        List<String> hobbies = new ArrayList<>();
                        for(int h = 0 ; h < hobbiesJSON.length(); h++)
                            hobbies.add(hobbiesJSON.getString(h));
                        user.setHobbies(hobbies);
                    }

                    //address
                    if(!userJson.isNull("address")){
                        JSONObject addressJSON = userJson.getJSONObject("address");
                        Address address = new Address();
                        address.setAddress1(addressJSON.getString("address1"));
                        address.setAddress2(addressJSON.getString("address2"));
                        address.setAddress3(addressJSON.getString("address3"));
                        address.setLocality(addressJSON.getString("locality"));
                        address.setCity(addressJSON.getString("city"));
                        address.setState(addressJSON.getString("state"));
                        address.setCountry(addressJSON.getString("country"));
                        address.setZip(addressJSON.getString("zip"));
                        address.setAddressType(addressJSON.getString("addressType"));
                        user.setAddress(address);
                    }

                    // A JSON null latitude reads back as the string "null", so both coordinates
                    // are skipped; longitude is read only when latitude is present, and a missing
                    // latitude key still throws.
                    if(!userJson.getString("latitude").equals("null")){
                        user.setLatitude(userJson.getDouble("latitude"));
                        user.setLongitude(userJson.getDouble("longitude"));
                    }
                    user.setThumbnailPicUrl(userJson.getString("thumbnailPicUrl"));
                    user.setActualPicUrl(userJson.getString("actualPicUrl"));
                    user.setVerified(userJson.getBoolean("verified"));
                    user.setPrivate(userJson.getBoolean("isPrivate"));

                    //orgProfile list
                    List<OrgProfile> orgProfiles = new ArrayList<>();
                    user.setOrgProfiles(orgProfiles);
                    JSONArray orgProfilesJson = userJson.getJSONArray("orgProfiles");
                    for(int profiles = 0 ; profiles < orgProfilesJson.length() ; profiles++){
                        JSONObject profileJSON = orgProfilesJson.getJSONObject(profiles);
                        String id = profileJSON.getString("orgId");
                        // Example: a null or absent startYear gives 0, and a durations of JSON
                        // null gives -1; unlike startYear, a missing durations key throws.
                        int startYear = (!profileJSON.isNull("startYear") ? profileJSON.getInt("startYear") : 0);
                        int batch = profileJSON.getInt("batch");
                        String course = profileJSON.getString("course");
                        int duration = (!profileJSON.getString("durations").equals("null") ? profileJSON.getInt("durations") : -1);
                        String orgName = profileJSON.getString("orgName");
                        boolean verified = profileJSON.getBoolean("verified");
                        boolean isPrivate = profileJSON.getBoolean("private");
                        user.getOrgProfiles().add(new OrgProfile(id,
                                orgName,
                                startYear,
                                batch,
                                course,
                                duration,
                                verified,
                                isPrivate));
                    }
                    // A user is added only after all of its fields, including every org profile,
                    // have parsed.
                    usersData.getUsers().add(user);
                }

                callback.onUsersDetailsResult(ResponseCode.COMMON_RES_SUCCESS, usersData);
            }
            else
                callback.onUsersDetailsResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, usersData);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The exception text becomes the message the callback sees; the status is
            // INTERNAL_ERROR no matter which field failed.
            this.usersData.setMessage(e.getMessage());
            callback.onUsersDetailsResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, usersData);
        }
        
    }

    @Override
    public void onError(VolleyError error)
    {
        // NetworkErrorParser supplies both the ResponseCode passed on and the message stored on
        // usersData.
        ResponseInfo responseInfo = NetworkErrorParser.parse(error, this.context);
        usersData.setMessage(responseInfo.message);
        callback.onUsersDetailsResult(responseInfo.status, usersData);
    }

    /**
     * Each call to onSuccess or onError invokes this exactly once.
     */
    public interface UsersCallback{
        void onUsersDetailsResult(ResponseCode code, GetUsersDetailsData usersData);
    }
}
