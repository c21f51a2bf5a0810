/*
 * A like carries exactly the author fields, passed unchanged to the PostAuthor constructor.
 */
package com.elrafen.infi.model;

public class Like extends PostAuthor {
    public Like(String id, String name, String userId, String thumbnailPicUrl) {
        super(id, name, userId, thumbnailPicUrl);
    }
}
