package com.elrafen.infi.data;

/**
 * A post or a reply to be created; the S3 key of its image goes in url, and a failed request
 * leaves its error text here.
 */
public class PostRequestData {

    public String title;
    public String comment;
    /**
     * Boxed so that null can stand for a post to the whole organisation.
     */
    public Integer batch;
    public String course;
    public String orgId;
    public String url;
    /**
     * Null for a top-level post.
     */
    public String parentCommentId;
    public String errorMessage;

    /**
     * A top-level post; batch and course may be null when the post is for the whole organisation.
     */
    public PostRequestData(String title, String comment, Integer batch, String course, String orgId, String url) {
        this.title = title;
        this.comment = comment;
        this.batch = batch;
        this.course = course;
        this.orgId = orgId;
        this.url = url;
    }

    /**
     * A reply to the post or comment with id parentCommentId.
     */
    public PostRequestData(String comment, String url, String orgId, String parentCommentId) {
        // The parameter order differs from the other constructor while the types match, so swapped
        // arguments still compile. title, batch and course stay null.
        this.comment = comment;
        this.url = url;
        this.orgId = orgId;
        this.parentCommentId = parentCommentId;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public Integer getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUrl() {
        return url;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
