/*
 * Identifies the author of a post by record id, display name, user id and thumbnail URL. It is
 * serializable so it can travel inside a Post, and its list title is always null. The no-argument
 * constructor leaves all four fields null.
 */
package com.elrafen.infi.model;

import app.directory.adapter.ListItem;

import java.io.Serializable;

public class PostAuthor extends ListItem implements Serializable {
    public String id;
    public String name;
    public String thumbnailPicUrl;
    public String userId;

    public PostAuthor() {
    }

    /**
     * The parameter order puts userId before thumbnailPicUrl, unlike the field order; all four are
     * strings, so a swap compiles without error.
     */
    public PostAuthor(String id, String name, String userId, String thumbnailPicUrl) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.thumbnailPicUrl = thumbnailPicUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPicUrl() {
        return thumbnailPicUrl;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
