/*
 * Fetches the organisation list with a GET request and turns the JSON reply into Organisation
 * objects collected in one GetOrganisationData. The constructor sets the request type and creates
 * that holder. onSuccess parses a reply whose status is SUCCESS, appending one Organisation per
 * array entry together with its course terms and Address. onError maps a Volley failure through
 * NetworkErrorParser. Both end in a single onCollegesLoaded call that passes the same holder with
 * a ResponseCode.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;

import com.elrafen.infi.data.GetOrganisationData;
import com.elrafen.infi.data.common.CommonDetails;
import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.Organisation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganisationListRequest extends BaseRequest {


    /**
     * Receives the outcome; on every path the data argument is the holder this request created,
     * never null, though it may be empty or only partly filled.
     */
    public interface OrganisationListener {
        void onCollegesLoaded(ResponseCode code, GetOrganisationData organisationData);
    }
    public OrganisationListener listener;
    /**
     * Created once per request and only ever appended to here, so a second onSuccess on the same
     * instance adds entries after those already held.
     */
    public GetOrganisationData organisationData;
    public Context context;

    public OrganisationListRequest (Context context, OrganisationListener listener) {
        super(context, RequestType.COMMON_REQUEST_GET_ORGANISATION, HttpMethod.COMMON_REQUEST_METHOD_GET, null);

        this.listener = listener;
        this.context = context;

        organisationData = new GetOrganisationData();

    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            String resp = response.getString("status");
            // A status other than SUCCESS is reported as no data before the data array is read, so
            // the holder is left as it was.
            if (!resp.equals("SUCCESS")) {
                listener.onCollegesLoaded(ResponseCode.COMMON_RES_NO_DATA_FOUND, organisationData);
                return;
            }

            JSONArray orgArray = response.getJSONArray("data");
            // Each entry must carry id, name, type, latitude, longitude, shortDesc,
            // establishedYear, city, country, coursesTerm and address, since a missing key throws
            // and ends the loop; longDesc, thumbnail and image are optional.
            for (int i=0 ; i<orgArray.length() ; i++) {
                JSONObject dataObj = orgArray.getJSONObject(i);
                Organisation org = new Organisation();
                org.setId(dataObj.getString("id"));
                org.setName(dataObj.getString("name"));
                String type = dataObj.getString("type");
                // valueOf throws IllegalArgumentException for an unknown type, which the catch
                // below reports like a malformed entry.
                org.setType(CommonDetails.OrganisationTypeEnum.valueOf(type));
                org.setLatitude(dataObj.getDouble("latitude"));
                org.setLongitude(dataObj.getDouble("longitude"));
                org.setShortDesc(dataObj.getString("shortDesc"));
                if (dataObj.has("longDesc"))
                    org.setLongDesc(dataObj.getString("longDesc"));
                org.setEstablishedYear(dataObj.getInt("establishedYear"));
                org.setCity(dataObj.getString("city"));
                org.setCountry(dataObj.getString("country"));
                if (dataObj.has("thumbnail"))
                    org.setThumbnail(dataObj.getString("thumbnail"));
                if (dataObj.has("image"))
                    org.setImage(dataObj.getString("image"));

                // Maps each key of coursesTerm to its integer value, for example {"BTech": 4}
                // gives BTech mapped to 4.
                HashMap<String, Integer> coursesTerm = new HashMap<>();
                JSONObject coursesTermObj = dataObj.getJSONObject("coursesTerm");
                JSONArray courseNamesArr = coursesTermObj.names();
                // names() returns null for an empty coursesTerm, which gives no courses.
                for (int j=0 ; courseNamesArr != null && j<courseNamesArr.length() ; j++) {
                    String key = courseNamesArr.getString(j);
                    int val = coursesTermObj.getInt(key);
                    coursesTerm.put(key, val);
                }

                org.setCoursesTerm(coursesTerm);

                // All nine address fields are required strings here, unlike the optional
                // descriptive fields above.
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

                org.setAddress(address);

                organisationData.addOrganisation(org);
            }

            // Success is reported only once every entry has been parsed and added.
            listener.onCollegesLoaded(ResponseCode.COMMON_RES_SUCCESS, organisationData);

        } catch (JSONException | IllegalArgumentException e) {
            // Parse failures, including an unknown type, give INTERNAL_ERROR, and the holder keeps
            // the organisations added before the failing entry.
            e.printStackTrace();
            listener.onCollegesLoaded(ResponseCode.COMMON_RES_INTERNAL_ERROR, organisationData);
        }

    }

    @Override
    public void onError(VolleyError error) {
        // Only the status from the parsed error is passed on; the holder goes with it unchanged.
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        listener.onCollegesLoaded(info.status, organisationData);
    }
}
