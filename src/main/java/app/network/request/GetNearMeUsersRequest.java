/*
 * Asks the server for users near a given point within one organisation and builds a NearMeUser for
 * each entry in the reply's data array. The query carries orgId, latitude and longitude, and the
 * session's bearer token is attached. Each user is given a location: when the reply lacks one or
 * it cannot be read as numbers, StringUtils.fallbackLocation is applied to the searched point
 * instead. All outcomes go to NearMeRequestCallback with the GetNearMeUserData created for this
 * request.
 */
package app.network.request;

import android.content.Context;

import androidx.annotation.NonNull;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;
import app.util.StringUtils;

import com.android.volley.VolleyError;
import com.elrafen.infi.data.GetNearMeUserData;
import com.elrafen.infi.model.NearMeUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists users near a location for one organisation and hands them to the callback.
 */
public class GetNearMeUsersRequest extends BaseRequest {

    public NearMeRequestCallback callback;
    /**
     * The searched point is kept so that onSuccess can pass it to the fallback for users without a
     * usable position.
     */
    public LatLng location;
    public GetNearMeUserData nearMeData;
    public Context context;

    public GetNearMeUsersRequest(Context context,
                                 @NonNull String organisationId,
                                 @NonNull LatLng location,
                                 NearMeRequestCallback callback) {
        super(context, RequestType.COMMON_REQUEST_GET_NEAR_ME_USERS, HttpMethod.COMMON_REQUEST_METHOD_GET, null);
        this.context = context;
        this.callback = callback;
        // A fresh data object is created for each request, so a non-SUCCESS reply hands it back
        // empty.
        this.nearMeData = new GetNearMeUserData();
        this.location = location;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;

        url = url + "orgId=" + organisationId;
        // Coordinates use Java's default double formatting; for example, 12.5 and -0.1275 become
        // latitude=12.5&longitude=-0.1275, and magnitudes below 0.001 come out in E notation such
        // as 1.0E-4.
        url = url + "&latitude=" + location.latitude;
        url = url + "&longitude=" + location.longitude;

        String batch = null;
        if (StringUtils.isNotEmpty(batch))
            url = url + "&batch=" + batch;
    }

    @Override
    public void onSuccess(JSONObject res) {
        try {
            String status = res.getString("status");
            if (status.equals("SUCCESS")) {
                JSONArray data = res.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject user = data.getJSONObject(i);
                    NearMeUser nearMeUser = new NearMeUser();
                    nearMeUser.setId(user.getString("id"));
                    nearMeUser.setUserId(user.getString("userId"));
                    nearMeUser.setName(user.getString("name"));
                    // Each of these fields is read with getString, so one missing key throws and
                    // sends the whole response to the outer catch.
                    nearMeUser.setMailId(user.getString("mailId"));
                    nearMeUser.setCountryCode(user.getString("countryCode"));
                    nearMeUser.setActiveMobileNumber(user.getString("activeMobileNumber"));
                    nearMeUser.setThumbnailPicUrl(user.getString("thumbnailPicUrl"));
                    nearMeUser.setActualPicUrl(user.getString("actualPicUrl"));
                    // Both keys must be present; a user with only one of them also gets the
                    // fallback location.
                    if (user.has("latitude") && user.has("longitude")) {
                        // This inner catch takes any exception, including a JSONException from a
                        // non-numeric value, so one bad coordinate falls back instead of failing
                        // the list; for example, latitude "n/a" gives the fallback location.
                        try {
                            double latitude = user.getDouble("latitude");
                            double longitude = user.getDouble("longitude");
                            nearMeUser.setLocation(new LatLng(latitude, longitude));
                        } catch (Exception e) {
                            e.printStackTrace();
                            nearMeUser.setLocation(StringUtils.fallbackLocation(location));
                        }
                    } else {
                        nearMeUser.setLocation(StringUtils.fallbackLocation(location));
                    }
                    nearMeData.addUser(nearMeUser);
                }
                callback.onGetNearMeUsersResponse(ResponseCode.COMMON_RES_SUCCESS, nearMeData);
            } else {
                callback.onGetNearMeUsersResponse(ResponseCode.COMMON_RES_NO_DATA_FOUND, nearMeData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Users added before the failing entry stay in nearMeData alongside the error message.
            nearMeData.setErrorMessage(e.getMessage());
            callback.onGetNearMeUsersResponse(ResponseCode.COMMON_RES_INTERNAL_ERROR, nearMeData);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        nearMeData.setErrorMessage(info.message);
        callback.onGetNearMeUsersResponse(info.status, nearMeData);
    }

    // Results are delivered to the NearMeFragment that implements this.
    public interface NearMeRequestCallback {
        void onGetNearMeUsersResponse(ResponseCode responseCode, GetNearMeUserData data);
    }
}
