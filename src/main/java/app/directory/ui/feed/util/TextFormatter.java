package app.directory.ui.feed.util;

import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.util.Linkify;

/**
 * Text shown on feed rows.
 */
public class TextFormatter {

    /**
     * The time since an epoch-millisecond timestamp, e.g. "5 minutes ago"; under a minute reads
     * "0 minutes ago".
     */
    public static CharSequence formatTimestamp(long timestamp) {
        // Minutes are the smallest unit shown. A timestamp ahead of now reads as "in N minutes".
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * The post text with its web addresses made into links.
     */
    public static CharSequence formatText(String text) {
        SpannableString spannable = new SpannableString(text);
        // Only web addresses become links; email addresses and phone numbers stay plain text.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }
}
