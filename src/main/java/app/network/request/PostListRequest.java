/*
 * Loads one page of posts for an organisation and fills a caller-supplied GetPostListData with
 * FeedItem objects. The constructor puts orgId, limit and offset from that object into the URL
 * query, can expire the cached reply for that URL, and attaches a bearer token from
 * SessionManager. onSuccess clears the caller's post list, copies the paging fields and builds
 * each item with its author and likes, marking whether the session user liked it. onError copies
 * the parsed message and status, and every path hands the listener the same GetPostListData it was
 * given.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import app.directory.adapter.FeedItem;
import app.network.BaseRequest;
import app.network.RequestQueueProvider;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

import com.elrafen.infi.data.GetPostListData;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.model.PostAuthor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListRequest extends BaseRequest {

    public PostListListener listener;
    public GetPostListData postListData;
    public Context context;

    public interface PostListListener {
        void onResult(ResponseCode code, GetPostListData postListData);
    }

    /**
     * The GetPostListData passed in is kept and changed in place, not copied; cacheRefresh true
     * makes the next fetch of this exact URL skip any cached copy.
     */
    public PostListRequest (Context context, GetPostListData getPostListData, PostListListener listener, boolean cacheRefresh) {
        super(context, RequestType.COMMON_REQUEST_GET_POST_LIST, HttpMethod.COMMON_REQUEST_METHOD_GET, null);

        this.context = context;
        postListData = getPostListData;
        this.listener = listener;
        // Appended to the inherited url; for orgId 7, limit 10 and offset 20 the added tail is
        // orgId=7&limit=10&offset=20.
        url = url + "orgId=" + getPostListData.getOrgId(); // org id
        url = url + "&limit=" + getPostListData.getLimit(); //limit
        url = url + "&offset=" + getPostListData.getOffset(); //offset

        // expire any cached response for this URL so the list is fetched again
        if (cacheRefresh)
            RequestQueueProvider.getInstance(this.context).getRequestQueue().getCache().invalidate(url, true);

        HashMap<String,String> headers = new HashMap<>();
        // The token is read once, at construction, and sent with this request.
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;

    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            // Cleared before the status check, so a non-SUCCESS reply leaves an empty list and a
            // parse error leaves only the posts added before it.
            postListData.getPosts().clear();
            String resp = response.getString("status");
            if (!resp.equals("SUCCESS")) {
                listener.onResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, postListData);
                return;
            }
            // Paging fields are overwritten from the reply, so the limit held afterwards is the
            // server's value, not necessarily the one sent.
            postListData.setLastPage(response.getBoolean("lastPage"));
            postListData.setStart(response.getInt("start"));
            postListData.setLimit(response.getInt("limit"));
            postListData.setTotal(response.getInt("total"));

            JSONArray postListResponse = response.getJSONArray("results");
            // The session user is needed below to set each item's liked flag.
            GetUserDetailsData userDetailsData = SessionManager.getInstance(context).getUserDetails();

            for (int i=0 ; i<postListResponse.length() ; i++) {
                JSONObject postObj = postListResponse.getJSONObject(i);
                // This local url is the post's own url given to FeedItem; it shadows the request
                // url field inside the loop.
                String url = postObj.getString("url");

                FeedItem item = new FeedItem(url);

                item.setId(postObj.getString("id"));
                // When batch is null, setBatch is skipped and the item keeps whatever batch
                // FeedItem starts with.
                if (!postObj.isNull("batch"))
                    item.setBatch(postObj.getInt("batch"));
                item.setCourse(postObj.getString("course"));
                item.setParentCommentId(postObj.getString("parentCommentId"));
                item.setOrgId(postObj.getString("orgId"));
                item.setEventId(postObj.getString("eventId"));
                item.setComment(postObj.getString("comment"));
                item.setTitle(postObj.getString("title"));
                item.setCreatedTimestamp(postObj.getLong("createdTimestamp"));
                item.setUpdatedTimestamp(postObj.getLong("updatedTimestamp"));
                item.setTotalComments(postObj.getInt("totalComments"));

                JSONObject authorObj = postObj.getJSONObject("author");

                PostAuthor author = new PostAuthor(authorObj.getString("id"), authorObj.getString("name"), authorObj.getString("userId"), authorObj.getString("thumbnailPicUrl"));
                item.setAuthor(author);

                boolean liked = false;
                // isNull is also true for a missing key, so a null or absent likes array leaves
                // the item with no likes and not liked.
                if (!postObj.isNull("likes")) {
                    JSONArray likesArray = postObj.getJSONArray("likes");
                    for (int j = 0; j < likesArray.length(); j++) {
                        JSONObject likeObj = likesArray.getJSONObject(j);

                        Like like = new Like(likeObj.getString("id"), likeObj.getString("name"), likeObj.getString("userId"), likeObj.getString("thumbnailPicUrl"));
                        item.addLike(like);
                        // liked turns true if any like's id matches the session user's id; likes
                        // with ids a and b and a user id b give true.
                        if (like.getId().equals(userDetailsData.getId()))
                            liked = true;

                    }
                }

                item.liked = liked;
                postListData.addPost(item);
            }

            listener.onResult(ResponseCode.COMMON_RES_SUCCESS, postListData);

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception text is stored so the caller can show it alongside INTERNAL_ERROR.
            postListData.setMessage(e.getMessage());
            listener.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, postListData);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        // Message and status both come from NetworkErrorParser.
        postListData.setMessage(info.message);
        listener.onResult(info.status, postListData);
    }
}
