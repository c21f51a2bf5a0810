/*
 * Fields are public and set one by one: the constructor takes only the parent id, setters fill the
 * paging from the reply, and addComment appends replies in the order given.
 */
package com.elrafen.infi.data;

import app.directory.adapter.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under one parent comment, read from offset 0, with the paging the server answered
 * with and the error text of a failed fetch.
 */
public class GetCommentListData {

    public String parentCommentId;
    /**
     * No setter exists, so this stays 0 unless written through the public field.
     */
    public int offset;
    public int start;
    public int limit;
    public int total;
    public boolean lastPage;
    /**
     * Starts empty, and getComments returns this list itself, so changes made through it show
     * here.
     */
    public List<FeedItem> comments = new ArrayList<>();
    /**
     * Stays null unless a failed fetch sets it.
     */
    public String errorMessage;

    public GetCommentListData(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public List<FeedItem> getComments() {
        return comments;
    }

    public void addComment(FeedItem comment) {
        comments.add(comment);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
