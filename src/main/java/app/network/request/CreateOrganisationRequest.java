/*
 * Turns an Organisation and an image file into a JSON POST body in the constructor, then maps the
 * server's reply or a network failure to a ResponseCode for the CreateOrganisationCallback. The
 * body nests an address object and a coursesTerm object, and leaves out address3 and longDesc when
 * they are null or empty. Whatever the outcome, the callback receives the same Organisation
 * instance that was passed in, not anything read back from the server.
 */
package app.network.request;

import android.content.Context;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.util.StringUtils;

import com.android.volley.VolleyError;
import com.elrafen.infi.model.Organisation;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the JSON body for a new organisation, then reports the outcome through the
 * callback.
 */
public class CreateOrganisationRequest extends BaseRequest {

    /**
     * Kept so both the success and the error paths can hand the caller's object back to the
     * callback unchanged.
     */
    public Organisation organisation;
    public CreateOrganisationCallback callback;
    public Context context;

    public CreateOrganisationRequest(Context context, Organisation organisation
            , File imageFile, CreateOrganisationCallback callback) {
        super(context, RequestType.COMMON_REQUEST_CREATE_ORGANISATION, HttpMethod.COMMON_REQUEST_METHOD_POST, null);
        this.context = context;
        this.organisation = organisation;
        this.callback = callback;
        JSONObject jBody = new JSONObject();
        // body and headers are assigned only at the end of this try block, so if any put throws
        // JSONException, this constructor sets neither of them.
        try {
            JSONObject address = new JSONObject();
            address.put("address1", organisation.getAddress().getAddress1());
            address.put("address2", organisation.getAddress().getAddress2());
            if (organisation.getAddress().getAddress3() != null && !organisation.getAddress().getAddress3().isEmpty())
                address.put("address3", organisation.getAddress().getAddress3());
            address.put("city", organisation.getAddress().getCity());
            address.put("state", organisation.getAddress().getState());
            address.put("country", organisation.getAddress().getCountry());
            address.put("zip", organisation.getAddress().getZip());

            JSONObject coursesTerm = new JSONObject();
            // Copies every entry of the course-term map as a key of coursesTerm; for example, a
            // key BSc with value 3 becomes "BSc":3 in the body.
            for (String key : organisation.getCoursesTerm().keySet()) {
                coursesTerm.put(key, organisation.getCoursesTerm().get(key));
            }

            jBody.put("name", organisation.getName());
            // The content type is fixed to image/jpeg whatever the actual format of imageFile is.
            jBody.put("imageContentType", "image/jpeg");
            jBody.put("type", organisation.getType().getType());
            jBody.put("establishedYear", organisation.getEstablishedYear());
            jBody.put("shortDesc", organisation.getShortDesc());
            if (organisation.getLongDesc() != null && !organisation.getLongDesc().isEmpty())
                jBody.put("longDesc", organisation.getLongDesc());
            jBody.put("city", organisation.getCity());
            jBody.put("country", organisation.getCountry());
            jBody.put("latitude", organisation.getLatitude());
            jBody.put("longitude", organisation.getLongitude());
            jBody.put("address", address);
            jBody.put("coursesTerm", coursesTerm);
            // The encoded image is embedded in the JSON body, and the encoding runs inside this
            // constructor on whichever thread builds the request.
            jBody.put("orgImage", StringUtils.encodeImage(imageFile));
            this.body = jBody;

            HashMap<String, String> headers = new HashMap<>();
            // Only a Content-Type header is set by this request.
            headers.put("Content-Type", "application/json; charset=utf-8");
            this.headers = headers;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // Only the literal status SUCCESS counts as success; any other value is reported as
            // COMMON_RES_INTERNAL_ERROR, and a reply with no status key throws and ends the same
            // way in the catch.
            if (response.getString("status").equals("SUCCESS"))
                callback.onOrganisationCreated(ResponseCode.COMMON_RES_SUCCESS, organisation);
            else
                callback.onOrganisationCreated(ResponseCode.COMMON_RES_INTERNAL_ERROR, organisation);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onOrganisationCreated(ResponseCode.COMMON_RES_INTERNAL_ERROR, organisation);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // The parser turns the Volley failure into a ResponseInfo whose status is passed straight
        // to the callback; its message is not used here.
        ResponseInfo responseInfo = NetworkErrorParser.parse(error, context);
        callback.onOrganisationCreated(responseInfo.status, organisation);
    }

    // Results are delivered to the AddOrganisationFragment that implements this.
    public interface CreateOrganisationCallback {
        void onOrganisationCreated(ResponseCode code, Organisation organisation);
    }
}
