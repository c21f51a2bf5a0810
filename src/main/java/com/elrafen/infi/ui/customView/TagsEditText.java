package com.elrafen.infi.ui.customView;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Text field holding a comma separated list of tags. Suggestions from the adapter complete the tag
 * being typed, and the listener hears about every change of the tags.
 */
public class TagsEditText extends AppCompatMultiAutoCompleteTextView {
    /**
     * When false, a space also ends a tag.
     */
    public boolean tagsWithSpacesEnabled;
    public TagsListener tagsListener;

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including the setText in setTags. With no listener, the
                // tags are not parsed at all.
                if (tagsListener != null) {
                    List<String> tags = getTags();
                    // Text that holds only separators, such as ", ", counts as cleared, not as an
                    // empty update.
                    if (tags.isEmpty()) {
                        tagsListener.onTagsCleared();
                    } else {
                        tagsListener.onTagsUpdated(tags);
                    }
                }
            }
        });
    }

    public void setTagsWithSpacesEnabled(boolean tagsWithSpacesEnabled) {
        this.tagsWithSpacesEnabled = tagsWithSpacesEnabled;
    }

    public void setTagsListener(TagsListener tagsListener) {
        this.tagsListener = tagsListener;
    }

    /**
     * Replaces the text with the given tags; the trailing separator starts a new tag.
     */
    public void setTags(String... tags) {
        // An empty array clears the text. ("a", "b") becomes "a, b, ".
        setText(tags.length > 0 ? TextUtils.join(", ", tags) + ", " : "");
    }

    /**
     * The tags in the text, trimmed, without empty ones.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        // When spaces are allowed, only commas split. Otherwise any whitespace splits too, so "new
        // york, art" gives [new, york, art] instead of [new york, art].
        for (String tag : getText().toString().split(tagsWithSpacesEnabled ? "," : "[,\\s]")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    public interface TagsListener {
        void onTagsUpdated(Collection<String> tags);

        void onTagsCleared();
    }
}
