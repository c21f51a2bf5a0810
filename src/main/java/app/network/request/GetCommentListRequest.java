/*
 * Fetches the comments under one parent comment and turns each JSON result into a FeedItem added
 * to the caller's GetCommentListData, along with the paging fields from the reply. The query
 * string is built in the constructor with a fixed limit of 1000 and the offset taken from the data
 * object, and the session's bearer token is attached. While parsing, a comment is marked liked
 * when any of its likes comes from the signed-in user. Success, a non-SUCCESS status, a parse
 * failure and a network error all report back through CommentListRequestCallback with the same
 * data object.
 */
package app.network.request;

import android.content.Context;

import app.directory.adapter.FeedItem;
import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

import com.android.volley.VolleyError;
import com.elrafen.infi.data.GetCommentListData;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.model.PostAuthor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListRequest extends BaseRequest {

    public Context context;
    public CommentListRequestCallback callback;
    public GetCommentListData commentListData;

    public GetCommentListRequest(Context context, GetCommentListData data, CommentListRequestCallback callback) {
        super(context, RequestType.COMMON_REQUEST_GET_COMMENT_LIST, HttpMethod.COMMON_REQUEST_METHOD_GET, null);
        this.context = context;
        this.commentListData = data;
        this.callback = callback;
        // parentCommentId= is appended with no leading separator, so the url from BaseRequest must
        // already end where the first query parameter can start; the later parameters join with &.
        url = url + "parentCommentId=" + data.getParentCommentId();
        url = url + "&limit=1000";
        url = url + "&offset=" + data.getOffset();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject res) {
        try {
            String status = res.getString("status");
            if (status.equals("SUCCESS")) {
                // Paging fields are copied before the results are read, so they stay set even if a
                // later result fails to parse.
                commentListData.setLastPage(res.getBoolean("lastPage"));
                commentListData.setStart(res.getInt("start"));
                commentListData.setLimit(res.getInt("limit"));
                commentListData.setTotal(res.getInt("total"));
                JSONArray results = res.getJSONArray("results");
                // The current user is read once for the whole list and compared with each like's
                // userId below.
                GetUserDetailsData userDetails = SessionManager.getInstance(context).getUserDetails();
                for (int i = 0; i < results.length(); i++) {
                    FeedItem feedItem;
                    JSONObject obj = results.getJSONObject(i);
                    String url = obj.getString("url");
                    feedItem = new FeedItem(2);
                    feedItem.setUrl(url);
                    feedItem.setId(obj.getString("id"));
                    // isNull is true for a missing key as well as for a JSON null, so batch is
                    // left unset in both cases; the other fields, apart from totalComments and
                    // likes, use getters that throw and abort the whole parse when a key is
                    // absent.
                    if (!obj.isNull("batch"))
                        feedItem.setBatch(obj.getInt("batch"));
                    feedItem.setCourse(obj.getString("course"));
                    feedItem.setParentCommentId(obj.getString("parentCommentId"));
                    feedItem.setOrgId(obj.getString("orgId"));
                    feedItem.setEventId(obj.getString("eventId"));
                    feedItem.setComment(obj.getString("comment"));
                    feedItem.setTitle(obj.getString("title"));
                    feedItem.setCreatedTimestamp(obj.getLong("createdTimestamp"));
                    feedItem.setUpdatedTimestamp(obj.getLong("updatedTimestamp"));
                    // A missing or null totalComments becomes 0 rather than leaving the count
                    // unset.
                    if (!obj.isNull("totalComments"))
                        feedItem.setTotalComments(obj.getInt("totalComments"));
                    else
                        feedItem.setTotalComments(0);
                    JSONObject userObj = obj.getJSONObject("author");
                    PostAuthor author = new PostAuthor(userObj.getString("id"),
                            userObj.getString("name"), userObj.getString("userId"),
                            userObj.getString("thumbnailPicUrl"));
                    feedItem.setAuthor(author);
                    boolean liked = false;
                    if (!obj.isNull("likes")) {
                        JSONArray likes = obj.getJSONArray("likes");
                        for (int j = 0; j < likes.length(); j++) {
                            // obj is reused here for each like, so after this loop it no longer
                            // refers to the comment; any new read of the comment's own fields must
                            // come before this block.
                            obj = likes.getJSONObject(j);
                            Like like = new Like(obj.getString("id"),
                                    obj.getString("name"), obj.getString("userId"),
                                    obj.getString("thumbnailPicUrl"));
                            feedItem.addLike(like);
                            // liked becomes true on the first match and stays true; for example,
                            // likes from users A and B with B signed in gives liked = true.
                            if (like.getUserId().equals(userDetails.getUserId()))
                                liked = true;
                        }
                    }
                    feedItem.liked = liked;
                    commentListData.addComment(feedItem);
                }
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, commentListData);
            } else {
                // A non-SUCCESS status is treated as an empty result, not an error, and
                // commentListData is returned with whatever it already held.
                callback.onResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, commentListData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Comments parsed before the failing result stay in commentListData, so the caller can
            // receive a partial list together with COMMON_RES_INTERNAL_ERROR.
            commentListData.setErrorMessage(e.getMessage());
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, commentListData);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        commentListData.setErrorMessage(info.message);
        callback.onResult(info.status, commentListData);
    }

    // Results are delivered to the CommentListCallback that implements this.
    public interface CommentListRequestCallback {
        void onResult(ResponseCode code, GetCommentListData data);
    }
}
