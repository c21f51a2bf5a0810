/*
 * Binds a mixed feed list to a RecyclerView. Each entry is a FeedItem (status, image or comment
 * row), a native ad or a banner AdView; when showLoader is set, the last slot is instead a loading
 * footer. getItemViewType maps a position to a view-type code, onCreateViewHolder inflates the
 * layout and holder for that code, and onBindViewHolder fills the holder from the entry at the
 * same position. The caller owns the list given to setItems and the showLoader flag, while
 * showLoadError and clearLoadError toggle loadFailed and rebind only the footer. Row holders pass
 * their taps, with the adapter position, to the one ItemClickListener given at construction.
 */
package app.directory.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.customView.CircularImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.directory.ui.feed.listener.ItemClickListener;
import app.util.StringUtils;
import app.directory.ui.feed.util.TextFormatter;
import ui.holder.NativeAdViewHolder;
import ui.holder.SimpleViewHolder;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to its concrete
 * class according to the view-type code; a code and its holder class must stay paired across the
 * three overriding methods.
 */
public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Entries in display order, held by reference, so edits made to the same list elsewhere appear
     * only after a notify call. It may be null until setItems, in which case getItemCount reports
     * zero.
     */
    public List<Object> items;
    /**
     * When true, the last position is treated as the footer, so the list needs an extra trailing
     * entry for it; otherwise the last real entry is drawn as the footer. Changing this flag does
     * not notify the view by itself.
     */
    public boolean showLoader = false;
    /**
     * Read only while the footer is bound: true shows the error layout, false shows the progress
     * bar.
     */
    public boolean loadFailed = false;
    public Context context;
    /**
     * Shared Glide options for remote images: caches both source and transformed data on disk and
     * loads at high priority. The local fallback drawables are loaded without them.
     */
    public RequestOptions requestOptions;
    public ItemClickListener listener;
    /**
     * The listener is passed to every row and footer holder. The two ad holders are built without
     * it, so ad rows forward no taps through this adapter.
     */
    public FeedAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.HIGH);
    }

    /**
     * Replaces the list reference and rebinds every visible row through notifyDataSetChanged;
     * passing null empties the view.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Hides the footer's error layout and shows the progress bar again. Without the footer, as in
     * an empty list, nothing changes.
     */
    public void clearLoadError() {
        try {
            int lastPosition = items.size() - 1;
            // The footer is the last position whatever entry sits there, even null.
            if (showLoader) {
                // Cleared before notifying, because the footer's rebind reads loadFailed to pick
                // which view to show.
                loadFailed = false;
                notifyItemChanged(lastPosition);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // empty list: nothing to update
        }
    }

    /**
     * Returns the raw entry, which may be a FeedItem, an ad object or the footer's trailing entry,
     * so the caller has to check its type.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // The null check lets the RecyclerView attach before setItems is called. The count
        // includes the footer slot, because that slot is part of the list itself.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so the trailing slot never reaches the instanceof checks and the cast
        // below, whatever it holds. Example: with 5 entries and showLoader true, position 4 gives
        // 100 and positions 0 to 3 are typed by their content.
        if (showLoader && position == items.size() - 1) {
            return 100;
        }
        // Ads are checked before the cast below; any entry that is neither an ad, a banner view
        // nor a FeedItem fails there.
        if(items.get(position) instanceof UnifiedNativeAd){
            // 44 selects the native ad layout and holder in onCreateViewHolder and the native ad
            // branch in onBindViewHolder.
            return 44;
        }
        if (items.get(position) instanceof com.google.android.gms.ads.AdView) {
            // 10 selects the banner container, into which the AdView entry itself is inserted when
            // bound.
            return 10;
        }
        // Only types 0 to 2 pass through; anything else maps to -1, which onCreateViewHolder has
        // no case for, so it returns a null holder.
        switch (((FeedItem) items.get(position)).type){
            case 0:return 0;
            case 1:return 1;
            case 2:return 2;
            default: return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Recomputed from the current list and flags rather than read from the holder; the holder
        // casts below assume it equals the code the holder was created with.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: // status event
                // Status row: the same header, counts, like state and caption steps as the image
                // row, without a title or picture.
                final FeedItem feedItem = (FeedItem)items.get(position);
                final EventViewHolder eventViewHolder = (EventViewHolder) holder;
                // Remote avatar when a URL is present, otherwise the bundled person drawable. Both
                // go through Glide, so a recycled holder's earlier request for this image view is
                // replaced instead of finishing late over the new one.
                if (StringUtils.isNotEmpty(feedItem.getAuthor().getThumbnailPicUrl())){
                    Glide.with(context)
                            .load(feedItem.getAuthor().getThumbnailPicUrl())
                            .apply(requestOptions)
                            .into(eventViewHolder.profileImage);
                } else {
                    Glide.with(context)
                            .load(R.drawable.ic_person)
                            .into(eventViewHolder.profileImage);
                }
                // The counts bar appears when either count is non-zero, and inside it each text
                // hides on its own. Example: 0 likes and 3 comments shows only "3 Comments",
                // aligned to the start.
                if (feedItem.getLikes().size() > 0 || feedItem.getTotalComments() > 0) {
                    eventViewHolder.likeCountContent.setVisibility(View.VISIBLE);
                    if (feedItem.getLikes().size() > 0) {
                        eventViewHolder.likeCountText.setVisibility(View.VISIBLE);
                        // Singular only for exactly one: 1 gives "1 Like", 2 gives "2 Likes".
                        String numberOflikes = feedItem.getLikes().size() > 1 ? feedItem.getLikes().size() + " Likes" : feedItem.getLikes().size() + " Like";
                        eventViewHolder.likeCountText.setText(numberOflikes);

                    } else {
                        eventViewHolder.likeCountText.setVisibility(View.GONE);
                    }
                    if (feedItem.getTotalComments() > 0) {
                        // With likes shown, the comment count sits at the end beside them; when it
                        // is alone it moves to the start.
                        if (feedItem.getLikes().size() > 0) {
                            eventViewHolder.commentCountText.setGravity(Gravity.END);
                        } else {
                            eventViewHolder.commentCountText.setGravity(Gravity.START);
                        }
                        eventViewHolder.commentCountText.setVisibility(View.VISIBLE);
                        // Same rule as the likes: 1 gives "1 Comment", 5 gives "5 Comments".
                        String numberOfComment = feedItem.getTotalComments() > 1 ? feedItem.getTotalComments() + " Comments" : feedItem.getTotalComments() + " Comment";
                        eventViewHolder.commentCountText.setText(numberOfComment);
                    } else {
                        eventViewHolder.commentCountText.setVisibility(View.GONE);
                    }
                } else {
                    eventViewHolder.likeCountContent.setVisibility(View.GONE);
                }
                eventViewHolder.timestamp.setText(TextFormatter.formatTimestamp(feedItem.getCreatedTimestamp()));

                // Both branches set both the text colour and the left drawable, so a recycled
                // holder never keeps one half of the other state.
                if (feedItem.liked) {
                    eventViewHolder.likeButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    eventViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_clicked, 0, 0, 0);
                } else {
                    eventViewHolder.likeButton.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                    eventViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_outlined, 0, 0, 0);
                }
                // Holders are recycled, so a missing name or caption clears the view's last text.
                if (StringUtils.isNotEmpty(feedItem.getAuthor().getName())) {
                    eventViewHolder.name.setText(feedItem.getAuthor().getName());
                } else {
                    eventViewHolder.name.setText("");
                }

                // The caption goes into the view named location. FeedItem(String) sets the caption
                // to an empty string, which clears the text just as null does.
                if (feedItem.caption != null && !feedItem.caption.isEmpty()) {
                    eventViewHolder.location.setText(feedItem.caption);
                } else {
                    eventViewHolder.location.setText("");
                }

                // Shown again for a comment, since a recycled holder may have hidden it.
                if (feedItem.getComment() != null) {
                    eventViewHolder.eventText.setVisibility(View.VISIBLE);
                    eventViewHolder.eventText.setText(TextFormatter.formatText(feedItem.getComment()));
                } else {
                    eventViewHolder.eventText.setVisibility(View.GONE);
                }
                break;
            case 1: // image event
                // Image row: the same header, counts, like state and caption as the status row,
                // plus a title and the event picture.
                FeedItem imageItem = (FeedItem)items.get(position);
                final EventImageViewHolder eventImageViewHolder = (EventImageViewHolder) holder;
                if (StringUtils.isNotEmpty(imageItem.getAuthor().getThumbnailPicUrl())){
                    Glide.with(context)
                            .load(imageItem.getAuthor().getThumbnailPicUrl())
                            .apply(requestOptions)
                            .into(eventImageViewHolder.profileImage);
                } else {
                    Glide.with(context)
                            .load(R.drawable.ic_person)
                            .into(eventImageViewHolder.profileImage);
                }

                // Same visibility and alignment rules as the status row's counts bar.
                if (imageItem.getLikes().size() > 0 || imageItem.getTotalComments() > 0) {
                    eventImageViewHolder.likeCountContent.setVisibility(View.VISIBLE);
                    if (imageItem.getLikes().size() > 0) {
                        eventImageViewHolder.likeCountText.setVisibility(View.VISIBLE);
                        String numberOflikes = imageItem.getLikes().size() > 1 ? imageItem.getLikes().size()  + " Likes" : imageItem.getLikes().size() + " Like";
                        eventImageViewHolder.likeCountText.setText(numberOflikes);

                    } else {
                        eventImageViewHolder.likeCountText.setVisibility(View.GONE);
                    }
                    if (imageItem.getTotalComments() > 0) {
                        if (imageItem.getLikes().size() > 0) {
                            eventImageViewHolder.commentCountText.setGravity(Gravity.END);
                        } else {
                            eventImageViewHolder.commentCountText.setGravity(Gravity.START);
                        }
                        eventImageViewHolder.commentCountText.setVisibility(View.VISIBLE);
                        String numberOfComment = imageItem.getTotalComments() > 1 ? imageItem.getTotalComments() + " Comments" : imageItem.getTotalComments() + " Comment";
                        eventImageViewHolder.commentCountText.setText(numberOfComment);
                    } else {
                        eventImageViewHolder.commentCountText.setVisibility(View.GONE);
                    }
                } else {
                    eventImageViewHolder.likeCountContent.setVisibility(View.GONE);
                }

                eventImageViewHolder.timestamp.setText(TextFormatter.formatTimestamp(imageItem.getCreatedTimestamp()));

                if (StringUtils.isNotEmpty(imageItem.getAuthor().getName())) {
                    eventImageViewHolder.name.setText(imageItem.getAuthor().getName());
                } else {
                    eventImageViewHolder.name.setText("");
                }

                // As in the status row, colour and drawable are always set together.
                if (imageItem.liked) {
                    eventImageViewHolder.likeButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    eventImageViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_clicked, 0, 0, 0);
                } else {
                    eventImageViewHolder.likeButton.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                    eventImageViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_outlined, 0, 0, 0);
                }
                if (imageItem.caption != null && !imageItem.caption.isEmpty()) {
                    eventImageViewHolder.location.setText(imageItem.caption);
                } else {
                    eventImageViewHolder.location.setText("");
                }
                // Like the event text, the title is hidden when empty and shown again on rebind.
                if (StringUtils.isNotEmpty(imageItem.getPostTitle())) {
                    eventImageViewHolder.title.setVisibility(View.VISIBLE);
                    eventImageViewHolder.title.setText(imageItem.getPostTitle());
                } else {
                    eventImageViewHolder.title.setVisibility(View.GONE);
                }

                if (imageItem.getComment() != null) {
                    eventImageViewHolder.eventText.setVisibility(View.VISIBLE);
                    eventImageViewHolder.eventText.setText(TextFormatter.formatText(imageItem.getComment()));
                } else {
                    eventImageViewHolder.eventText.setVisibility(View.GONE);
                }

                // A remote picture is loaded by URL when one is present. Otherwise imageResId is
                // handed to Glide without the shared options; it is a nullable Integer, so items
                // built from a URL string carry none.
                if (imageItem.getUrl() != null && !imageItem.getUrl().isEmpty()) {
                    Glide.with(context)
                            .load(StringUtils.toUri(imageItem.getUrl()))
                            .apply(requestOptions)
                            .into(eventImageViewHolder.eventImage);
                } else {
                    Glide.with(context)
                            .load(imageItem.imageResId)
                            .into(eventImageViewHolder.eventImage);
                }
                break;
            case 2: // comment
                // Comment row: the like count has its own container, the like state is shown only
                // as an icon, and there is no caption or counts bar.
                FeedItem commentItem = (FeedItem)items.get(position);
                final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                if (StringUtils.isNotEmpty(commentItem.getAuthor().getThumbnailPicUrl())){
                    Glide.with(context)
                            .load(commentItem.getAuthor().getThumbnailPicUrl())
                            .apply(requestOptions)
                            .into(commentViewHolder.profileImage);
                } else {
                    Glide.with(context)
                            .load(R.drawable.ic_person)
                            .into(commentViewHolder.profileImage);
                }
                // The count text and its container are hidden together when there are no likes,
                // and shown together otherwise.
                if (commentItem.getLikes().size() > 0) {
                    commentViewHolder.likeCount.setVisibility(View.VISIBLE);
                    commentViewHolder.likeCountLayout.setVisibility(View.VISIBLE);
                    String numberOflikes = commentItem.getLikes().size() > 1 ? commentItem.getLikes().size() + " Likes" : commentItem.getLikes().size() + " Like";
                    commentViewHolder.likeCount.setText(numberOflikes);

                } else {
                    commentViewHolder.likeCount.setVisibility(View.GONE);
                    commentViewHolder.likeCountLayout.setVisibility(View.GONE);
                }
                // Converted to a String here, while the event rows pass formatTimestamp's result
                // to setText directly.
                String time = TextFormatter.formatTimestamp(commentItem.getCreatedTimestamp()).toString();
                commentViewHolder.timestamp.setText(time);
                // Only the icon changes with the like state; there is no text colour to reset in
                // this row.
                if (commentItem.liked) {
                    commentViewHolder.likeImage.setImageResource(R.drawable.ic_thumb_up_clicked);
                } else {
                    commentViewHolder.likeImage.setImageResource(R.drawable.ic_thumb_up_outlined);
                }
                if (StringUtils.isNotEmpty(commentItem.getAuthor().getName())) {
                    commentViewHolder.name.setText(commentItem.getAuthor().getName());
                } else {
                    commentViewHolder.name.setText("");
                }
                // Hidden without a comment and shown again with one, as in the event rows.
                if (commentItem.getComment() != null) {
                    commentViewHolder.comment.setVisibility(View.VISIBLE);
                    commentViewHolder.comment.setText(TextFormatter.formatText(commentItem.getComment()));
                } else {
                    commentViewHolder.comment.setVisibility(View.GONE);
                }
                break;
            case 100: // loading footer
                // Footer: exactly one of the error layout and the progress bar is visible, chosen
                // by loadFailed, which showLoadError and clearLoadError set before rebinding this
                // position.
                final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                if (loadFailed) {
                    loadingViewHolder.errorLayout.setVisibility(View.VISIBLE);
                    loadingViewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    loadingViewHolder.errorLayout.setVisibility(View.GONE);
                    loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 44: // native ad
                // Headline, body and call to action are set without null checks. The casts assume
                // that the ad view's headline, body and call-to-action views are a TextView, a
                // TextView and a Button.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                UnifiedNativeAdView adView = nativeAdViewHolder.adView;

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

                // Each optional asset that is null is made INVISIBLE rather than GONE, so the ad
                // layout keeps its space, and is made visible again when a later ad has it,
                // because holders are reused.
                NativeAd.Image icon = nativeAd.getIcon();

                if (icon == null) {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            icon.getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

                // The star rating is a boxed Double, so the null check comes before unboxing it to
                // a float for the RatingBar.
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Registers the populated view with this native ad.
                adView.setNativeAd(nativeAd);

                break;
            case 10: // banner ad
                // A View can have only one parent. The container is emptied so it never holds two
                // banners, and the AdView is detached from whatever container showed it last
                // before it is added here.
                SimpleViewHolder adViewHolder = (SimpleViewHolder) holder;
                ViewGroup ad = (com.google.android.gms.ads.AdView) items.get(position);
                ViewGroup parent = (ViewGroup) adViewHolder.itemView;
                if(parent.getChildCount()>0)parent.removeAllViews();
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                parent.addView(ad);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Each case pairs a layout with the holder class that onBindViewHolder casts to for that
        // code. Every layout is inflated with attachToRoot false, because the RecyclerView adds
        // the row view itself.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row_item_2, parent, false);
                viewHolder = new EventViewHolder(view, listener);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row_item_3, parent, false);
                viewHolder = new EventImageViewHolder(view, listener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
                viewHolder = new CommentViewHolder(view, listener);
                break;
            case 100:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                // The footer holder gets the listener so that taps on its error layout reach the
                // same callback as row taps.
                viewHolder = new LoadingViewHolder(view, listener);
                break;
            case 44:
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified_2, parent, false);
                viewHolder = new NativeAdViewHolder(view);
                break;
            case 10:
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent , false);
                viewHolder = new SimpleViewHolder(view);
                break;
        }
        return viewHolder;
    }


    /**
     * Mirror of clearLoadError: marks the footer failed and rebinds it. Same behaviour without
     * the footer.
     */
    public void showLoadError() {
        try {
            int lastPosition = items.size() - 1;
            if (showLoader) {
                // Set before notifying so the footer's rebind shows the error layout, whose tap
                // then reaches the listener through LoadingViewHolder.
                loadFailed = true;
                notifyItemChanged(lastPosition);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // empty list: nothing to update
        }
    }

    /**
     * Looks up the status row's views once per holder and forwards taps on the avatar, menu, both
     * count texts and both action layouts to the listener.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CircularImageView profileImage;
        public TextView name;
        public TextView location;
        public TextView timestamp;
        public TextView eventText;
        public ImageView threeDotMenu;
        public LinearLayout likeCountContent;

        public TextView likeCountText;
        public TextView commentCountText;

        public RelativeLayout likeButtonLayout;
        public TextView likeButton;
        public RelativeLayout commentButtonLayout;
        public ItemClickListener listener;

        /**
         * Every looked-up view that gets a click listener must exist in event_row_item_2, since
         * the calls below run on the found views directly.
         */
        public EventViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_pic);
            name = itemView.findViewById(R.id.name);
            timestamp = itemView.findViewById(R.id.timestamp_tv);
            eventText = itemView.findViewById(R.id.event_text);
            location = itemView.findViewById(R.id.location);
            threeDotMenu = itemView.findViewById(R.id.three_dot_iv);

            likeCountContent = itemView.findViewById(R.id.like_count_content);
            likeCountText = itemView.findViewById(R.id.like_count_text);
            commentCountText = itemView.findViewById(R.id.comment_count_text);

            likeButtonLayout = itemView.findViewById(R.id.like_btn_layout);
            likeButton = itemView.findViewById(R.id.like_thumb_tv);

            commentButtonLayout = itemView.findViewById(R.id.comment_btn_layout);
            this.listener = listener;
            profileImage.setOnClickListener(this);
            threeDotMenu.setOnClickListener(this);

            likeCountText.setOnClickListener(this);
            commentCountText.setOnClickListener(this);

            likeButtonLayout.setOnClickListener(this);
            commentButtonLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition accounts for pending list changes. It is RecyclerView.NO_POSITION
            // (-1) if the holder's entry was removed, and that value is passed on unchanged.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Same lookups and tap forwarding as EventViewHolder, plus the title and event picture; the
     * picture also forwards taps.
     */
    public static class EventImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CircularImageView profileImage;
        public ImageView eventImage;
        public ImageView threeDotMenu;
        public TextView name;
        public TextView title;
        public TextView location;
        public TextView timestamp;
        public TextView eventText;
        public LinearLayout likeCountContent;

        public TextView likeCountText;
        public TextView commentCountText;

        public RelativeLayout likeButtonLayout;
        public TextView likeButton;
        public RelativeLayout commentButtonLayout;
        public ItemClickListener listener;
        /**
         * Like the status holder, each clickable view must exist in event_row_item_3.
         */
        public EventImageViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_pic);
            name = itemView.findViewById(R.id.name);
            timestamp = itemView.findViewById(R.id.timestamp_tv);
            eventText = itemView.findViewById(R.id.event_text);
            title = itemView.findViewById(R.id.title);
            location = itemView.findViewById(R.id.location);
            eventImage = itemView.findViewById(R.id.imgevent);
            threeDotMenu = itemView.findViewById(R.id.three_dot_iv);

            likeCountContent = itemView.findViewById(R.id.like_count_content);
            likeCountText = itemView.findViewById(R.id.like_count_text);
            commentCountText = itemView.findViewById(R.id.comment_count_text);

            likeButtonLayout = itemView.findViewById(R.id.like_btn_layout);
            likeButton = itemView.findViewById(R.id.like_thumb_tv);

            commentButtonLayout = itemView.findViewById(R.id.comment_btn_layout);

            this.listener = listener;
            profileImage.setOnClickListener(this);
            likeCountText.setOnClickListener(this);
            eventImage.setOnClickListener(this);
            threeDotMenu.setOnClickListener(this);

            commentCountText.setOnClickListener(this);
            likeButtonLayout.setOnClickListener(this);
            commentButtonLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener receives the tapped view itself, so one callback can tell the avatar,
            // picture, counts and buttons apart.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Only the like icon and the like count forward taps; the avatar, name and comment text are
     * not clickable in this row.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CircularImageView profileImage;
        public TextView name;
        public TextView timestamp;
        public TextView comment;
        public ImageView likeImage;
        public TextView likeCount;
        public RelativeLayout likeCountLayout;
        public ItemClickListener listener;
        public CommentViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_pic);
            name = itemView.findViewById(R.id.name);
            timestamp = itemView.findViewById(R.id.timestamp_tv);
            comment = itemView.findViewById(R.id.tvComment);
            likeImage = itemView.findViewById(R.id.image_like);
            likeCount = itemView.findViewById(R.id.text_like);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            this.listener = listener;
            likeImage.setOnClickListener(this);
            likeCount.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Only the error layout is clickable, so the listener sees a tap at the footer position only
     * while loadFailed keeps that layout visible.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         public ProgressBar progressBar;
         public LinearLayout errorLayout;
        public ItemClickListener listener;

         public LoadingViewHolder(@NonNull View v, ItemClickListener listener) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            errorLayout = v.findViewById(R.id.loadmore_errorlayout);
            this.listener = listener;
            errorLayout.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
