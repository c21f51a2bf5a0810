/*
 * Abstract serializable base for list entries that carry a title, URL, author, timestamps, a like
 * list and comment data, plus event, course, batch and organisation references. The like list
 * starts empty and changes through addLike and removeLike, and removal matches likes by id.
 * Concrete subclasses supply the kind of post.
 */
package com.elrafen.infi.model;

import app.directory.adapter.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Post extends ListItem implements Serializable {
    public String id;
    public String title;
    public String url;
    public PostAuthor author;
    public long createdTimestamp;
    public long updatedTimestamp;
    /**
     * Starts as an empty list, so a new post can take likes at once; if the field is set to null,
     * addLike and removeLike quietly do nothing.
     */
    public List<Like> likes = new ArrayList<>();
    public int totalComments;
    public String comment;
    public String parentCommentId;
    public String eventId;
    public String course;
    /**
     * Boxed, so a post with no batch keeps null rather than 0.
     */
    public Integer batch;
    public String orgId;

    public void setBatch(Integer batch) {
        this.batch = batch;
    }

    public PostAuthor getAuthor() {
        return author;
    }

    public void setCourse(String course) {
        this.course=course;
    }



    /**
     * The list title is always null; the stored title is read through getPostTitle.
     */
    @Override
    public String getTitle() {
        return null;
    }

    public void setEventId(String eventId) {
        this.eventId=eventId;
    }

    public String getId() {
        return id;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthor(PostAuthor author) {
        this.author=author;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }


    public void setId(String id) {
        this.id=id;
    }

    /**
     * Returns the live list, so additions or removals made through it change this post's likes.
     */
    public List<Like> getLikes() {
        return likes;
    }

    public String getPostTitle() {
        return title;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setUrl(String url) {
        this.url=url;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp= createdTimestamp;
    }



    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp= updatedTimestamp;
    }


    public void setTotalComments(int totalComments) {
        this.totalComments=totalComments;
    }

    public void addLike(Like like) {
        if (likes != null) {
            likes.add(like);
        }
    }

    public void removeLike(String likeId) {
        if (likes == null) return;
        // Removes only the first like whose id matches and returns at once; stopping right after
        // remove avoids the ConcurrentModificationException that continuing the for-each would
        // throw. Example: likes with ids a, b, a and likeId a leave b, a.
        for (Like like : likes) {
            if (like.getId().equals(likeId)) {
                likes.remove(like);
                return;
            }
        }
    }
}
