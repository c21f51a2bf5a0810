/*
 * Lists the likes of a post passed in the intent extra "post" and opens a profile when one is
 * tapped. onCreate reads the FeedItem, shows the count with singular or plural wording, and copies
 * the likes into the list behind an ItemAdapter. onItemClick then starts ProfileActivity with the
 * tapped liker's id.
 */
package com.elrafen.infi.ui.mainUi.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.directory.adapter.FeedItem;
import app.directory.adapter.ItemAdapter;
import app.directory.adapter.ListItem;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.model.PostAuthor;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class LikeActivity extends AppCompatActivity implements ItemAdapter.OnItemClickListener {


    public FeedItem post;
    public TextView likeCountText;
    public RecyclerView likeRecycler;
    /**
     * Backing list handed to likeAdapter; it is filled once in onCreate.
     */
    public List<ListItem> likes = new ArrayList<>();
    public ItemAdapter likeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("post")) {
            post = (FeedItem) intent.getSerializableExtra("post");
        }

        likeCountText = findViewById(R.id.like_count_text);
        likeRecycler = findViewById(R.id.like_recycler_view);

        // The singular form is used for both 0 and 1: 0 gives "0 Like", 1 gives "1 Like", 3 gives
        // "3 Likes".
        if (post.getLikes().size() > 1)
            likeCountText.setText(post.getLikes().size() + " Likes");
        else likeCountText.setText(post.getLikes().size() + " Like");
        likeRecycler.setLayoutManager(new LinearLayoutManager(this));
        likes.addAll(post.getLikes());
        // This activity is passed both as the context and as the click listener that receives
        // onItemClick.
        likeAdapter = new ItemAdapter(this, likes, 5, this);
        likeRecycler.setAdapter(likeAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(View view, ListItem item, int position) {
        // The items are the Like objects copied from post.getLikes(), so the cast holds; the Like
        // is used through its PostAuthor type to read the id.
        PostAuthor user = (Like) item;
        if (user != null) {
            StringUtils.logDebug();
            Intent intent = new Intent(this, ProfileActivity.class);
            // The liker's id is sent under the key "userId".
            intent.putExtra("userId", user.getId());
            startActivity(intent);
        }
    }
}
