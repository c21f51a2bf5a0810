package com.elrafen.infi.data;

import app.directory.adapter.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an organisation's posts: the page asked for (orgId, limit, offset), the paging the
 * server answered with, the posts, and the error text of a failed fetch.
 */
public class GetPostListData {

    public String orgId;
    /**
     * First the limit asked for; setLimit replaces it with the server's value.
     */
    public int limit;
    public int offset;
    public int start;
    public int total;
    public boolean lastPage;
    /**
     * addPost only appends, so a reused instance keeps the posts it already holds.
     */
    public List<FeedItem> posts = new ArrayList<>();
    /**
     * Stays null until setMessage is called.
     */
    public String message;

    public GetPostListData(String orgId, int limit, int offset) {
        this.orgId = orgId;
        this.limit = limit;
        this.offset = offset;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public List<FeedItem> getPosts() {
        return posts;
    }

    public void addPost(FeedItem post) {
        posts.add(post);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
