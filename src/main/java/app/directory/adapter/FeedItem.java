/*
 * A feed entry that adds a row type, like state, caption and optional local image resource to a
 * Post, with a constructor that picks the image or status type from a media string.
 */
package app.directory.adapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.elrafen.infi.model.Post;

import java.io.Serializable;

import app.util.StringUtils;

public class FeedItem extends Post implements Serializable {
    public int type;
    public boolean liked;
    public String caption;
    @DrawableRes @Nullable @RawRes
    public Integer imageResId;

    public FeedItem(int type) {
        this.type = type;
    }

    public FeedItem(String media) {
        this.url = media;
        this.caption = "";
        // the literal "string" counts as no media
        if (StringUtils.isNotEmpty(media)
                && !media.equals("string")) {

            // Example: "img.jpg" gives type 1 with that url, while null, empty or "string" gives
            // type 0.
            this.type = 1;
        } else {
            this.type = 0;
        }
    }
}
