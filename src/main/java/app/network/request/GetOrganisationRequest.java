/*
 * Loads one organisation by id and maps the reply's data object into an Organisation with its
 * course terms and Address. Required fields are read with throwing getters, while longDesc,
 * thumbnail and image are set only when their keys exist. The callback gets the Organisation only
 * on success; a non-SUCCESS status, a parse failure or a network error each deliver null with a
 * matching ResponseCode, so implementers must handle a null organisation.
 */
package app.network.request;

import android.content.Context;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;

import com.android.volley.VolleyError;
import com.elrafen.infi.data.common.CommonDetails;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.Organisation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrganisationRequest extends BaseRequest {

    public OrganisationRequestCallback callback;
    public Context context;

    public GetOrganisationRequest(Context context,
                                  String orgId,
                                  OrganisationRequestCallback callback) {
        super(context, RequestType.COMMON_REQUEST_GET_ORGANISATION_BY_ID, HttpMethod.COMMON_REQUEST_METHOD_GET, null);
        this.context = context;
        this.callback = callback;
        // The id becomes the last path segment of the url; for example, org42 gives the base url
        // followed by /org42. No headers are set by this request.
        url += "/" + orgId;
    }

    @Override
    public void onSuccess(JSONObject res) {
        try {
            String status = res.getString("status");
            if (status.equals("SUCCESS")) {
                JSONObject orgObj = res.getJSONObject("data");
                Organisation organisation = new Organisation();
                organisation.setId(orgObj.getString("id"));
                organisation.setName(orgObj.getString("name"));
                // valueOf throws IllegalArgumentException for an unknown type string, which the
                // handler below reports like a malformed response.
                organisation.setType(CommonDetails.OrganisationTypeEnum
                        .valueOf(orgObj.getString("type")));
                organisation.setLatitude(orgObj.getDouble("latitude"));
                organisation.setLongitude(orgObj.getDouble("longitude"));
                organisation.setShortDesc(orgObj.getString("shortDesc"));
                // has() is true whenever the key exists, so only a missing key leaves longDesc
                // unset.
                if (orgObj.has("longDesc"))
                    organisation.setLongDesc(orgObj.getString("longDesc"));
                organisation.setEstablishedYear(orgObj.getInt("establishedYear"));
                organisation.setCity(orgObj.getString("city"));
                organisation.setCountry(orgObj.getString("country"));
                if (orgObj.has("thumbnail"))
                    organisation.setThumbnail(orgObj.getString("thumbnail"));
                if (orgObj.has("image"))
                    organisation.setImage(orgObj.getString("image"));
                // mapping course
                HashMap<String, Integer> courseTerms = new HashMap<>();
                // Each key of coursesTerm becomes a map entry; for example, {"BSc":3,"MSc":2}
                // yields BSc to 3 and MSc to 2, and a value that getInt cannot read aborts the
                // whole parse.
                JSONObject courseTermObj = orgObj.getJSONObject("coursesTerm");
                // names() returns null for an empty coursesTerm object, which gives no courses.
                JSONArray jsonArray = courseTermObj.names();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    String key = jsonArray.getString(i);
                    int value = courseTermObj.getInt(key);
                    courseTerms.put(key, value);
                }
                organisation.setCoursesTerm(courseTerms);
                // mapping address
                JSONObject addressObj = orgObj.getJSONObject("address");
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
                organisation.setAddress(address);
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, organisation);
            } else {
                // A non-SUCCESS status is reported as no data rather than as an error, with a null
                // organisation.
                callback.onResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, null);
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, null);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        // The ResponseInfo message is dropped; only its status reaches the caller.
        callback.onResult(info.status, null);
    }

    public interface OrganisationRequestCallback {
        void onResult(ResponseCode code, Organisation organisation);
    }
}
