/*
 * Shows one kind of row in a RecyclerView and filters those rows by a text query. The kind is
 * fixed for the whole adapter by the viewType given at construction, not chosen per item. items is
 * the list currently on screen and allItems is the full list. onCreateViewHolder inflates the
 * layout for viewType, and the ItemViewHolder constructor looks up that layout's views and wires
 * clicks to the listener. onBindViewHolder then casts each item to the class that viewType expects
 * and fills the views. The filter replaces items with its result.
 */
package app.directory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.model.PostAuthor;
import com.elrafen.infi.ui.customView.CircularImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Rows currently shown; getItemCount, binding and click lookups all read this list, and
     * publishResults replaces it with each filter result.
     */
    public List<ListItem> items;
    /**
     * Full list that filterItems searches; the constructor sets it to the same list object as
     * items, and nothing here reassigns it.
     */
    public List<ListItem> allItems;
    /**
     * Chooses the layout, binding and click wiring for every row: 0 organisation, 1 event row
     * layout, 2 course form, 3 followed organisation, 4 managed organisation, 5 like.
     */
    public int viewType = -1;
    public Context context;
    public OnItemClickListener listener;

    /**
     * Builds the result by keeping, in allItems order, each item whose lower-cased title contains
     * query. performFiltering lower-cases the query first, so the match ignores case: for example,
     * "art" keeps the title "Arts Council" because "arts council" contains "art".
     */
    public List<ListItem> filterItems(String query) {
        List<ListItem> filteredList = new ArrayList<>();
        for (ListItem listItem : allItems) {
            if (listItem.getTitle().toLowerCase().contains(query)) {
                filteredList.add(listItem);
            }
        }

        // the last item is always kept in the filtered list; an empty allItems has none
        int lastIndex = allItems.size() - 1;
        if (lastIndex < 0) {
            return filteredList;
        }
        ListItem lastItem = allItems.get(lastIndex);
        // This check keeps the last item from appearing twice when it already matched. For
        // example, with three items where only the first matches, the result is the first and
        // third items in that order.
        if (!filteredList.contains(lastItem)) {
            filteredList.add(lastItem);
        }
        return filteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs this off the UI thread and publishResults on it. An empty
                // query returns the allItems list object itself rather than a copy.
                List<ListItem> filteredList = charSequence.length() == 0 ? allItems : filterItems(charSequence.toString().toLowerCase());

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering always stores a List of
                // ListItem in values. notifyDataSetChanged rebinds every row because the new list
                // may differ anywhere.
                items = (List<ListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * items and allItems start as the same list, so until a filter runs, changes the caller makes
     * to that list appear in both.
     */
    public ItemAdapter(Context context, List<ListItem> items, int recyclerViewType, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.allItems = items;
        this.viewType = recyclerViewType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // The switch uses the adapter-wide viewType, so every item must be an instance of the
        // class cast in that case, or the cast throws ClassCastException.
        switch (viewType) {
            case 0: // organisation index
                OrganisationItem item = (OrganisationItem) items.get(position);
                // With an image URL, Glide loads the picture cropped to a circle; without one, the
                // row shows the bundled organisation icon.
                if (StringUtils.isNotEmpty(item.getImageUrl())) {
                    Glide.with(context)
                            .load(item.getImageUrl())
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.thumbnailView);
                } else {
                    viewHolder.thumbnailView.setImageResource(R.drawable.ic_org);
                }

                viewHolder.nameView.setText(item.getLabel());
                viewHolder.descView.setText(item.description);
                break;
            case 3: // followed organisation
                OrgProfile orgProfile = (OrgProfile) items.get(position);
                viewHolder.orgNameView.setText(orgProfile.getName());
                viewHolder.batchView.setText(String.valueOf(orgProfile.getBatch()));
                if(StringUtils.isNotEmpty(orgProfile.getCourse())) {
                    // Rows are recycled, so a row that once had no course is shown again here.
                    viewHolder.courseView.setVisibility(View.VISIBLE);
                    viewHolder.courseView.setText(orgProfile.getCourse());
                } else {
                    viewHolder.courseView.setVisibility(View.GONE);
                }
                break;
            case 4: // managed organisation
                OrgProfile managedProfile = (OrgProfile) items.get(position);
                viewHolder.orgNameView.setText(managedProfile.getName());
                viewHolder.batchView.setText(String.valueOf(managedProfile.getBatch()));
                if(StringUtils.isNotEmpty(managedProfile.getCourse())) {
                    viewHolder.courseView.setVisibility(View.VISIBLE);
                    viewHolder.courseView.setText(managedProfile.getCourse());
                } else {
                    viewHolder.courseView.setVisibility(View.GONE);
                }
                // Both branches set an icon, so a recycled row never keeps the icon from the
                // organisation it showed before: crossed-out for private, open for public.
                if (managedProfile.isPrivate()) {
                    viewHolder.visibilityView.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    viewHolder.visibilityView.setImageResource(R.drawable.ic_visibility);
                }

                break;
            case 5: // like
                // The Like item is stored in a PostAuthor variable, so Like is a PostAuthor; only
                // its name and thumbnail are used.
                PostAuthor author = (Like) items.get(position);
                viewHolder.nameView.setText(author.getName());

                if (StringUtils.isNotEmpty(author.getThumbnailPicUrl())) {
                    Glide.with(context)
                            .load(author.getThumbnailPicUrl())
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.profileImage);
                } else {
                    // The placeholder also goes through Glide with the same circle crop. Glide's
                    // into then replaces any earlier request on this recycled image view.
                    Glide.with(context)
                            .load(R.drawable.ic_person)
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.profileImage);
                }
                break;
            case 2: // course form
                CourseItem courseItem = (CourseItem) items.get(position);

                // Only the first row hides the divider; a recycled holder shows it again.
                if (position == 0) {
                    viewHolder.lineView.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }

                viewHolder.courseNameView.setText(courseItem.getName());
                viewHolder.courseYearView.setText(String.valueOf(courseItem.getYear()));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation ignores the viewType parameter and switches on the adapter's field instead.
        // attachToRoot is false, so the RecyclerView itself adds the view.
        View view;
        switch (this.viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_item, parent, false);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.college_row_item, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row_item_3, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_org_item, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_org_manage_item, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_list_item, parent, false);
                break;
            default:
                // A viewType outside 0 to 5 fails here when the first row is created.
                throw new IllegalArgumentException();
        }
        return new ItemViewHolder(view);
    }

    /**
     * Receives the clicked view, the item and its adapter position; for course rows the view is
     * the remove button, and for like rows it is the inner like layout.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, ListItem item, int pos);
    }

    /**
     * Declared as an inner class so its constructor can read the adapter's viewType, listener and
     * items. Only the fields for the current row kind are set; the rest stay null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View lineView;
        public ImageView thumbnailView;
        public TextView nameView;
        public TextView descView;
        public TextView courseNameView;
        public TextView courseYearView;
        public TextView orgNameView;
        public TextView batchView;
        public TextView courseView;
        public ImageView visibilityView;
        public LinearLayout likeLayout;
        public CircularImageView profileImage;
        public ImageView removeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the same views that onBindViewHolder uses in the matching case, so both
            // switches must cover the same cases with the same view ids.
            switch (viewType) {
                case 0: // organisation index
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition is read when the click happens, not when the row
                            // is bound, so the item reported follows rows that have moved since
                            // binding.
                            listener.onItemClick(itemView, items.get(getAdapterPosition()), getAdapterPosition());
                        }
                    });

                    thumbnailView = itemView.findViewById(R.id.thumbnail);
                    nameView = itemView.findViewById(R.id.name);
                    descView = itemView.findViewById(R.id.desc);
                    break;
                case 3: // followed organisation
                    orgNameView = itemView.findViewById(R.id.org_name_text_view);
                    courseView = itemView.findViewById(R.id.org_course_text_view);
                    batchView = itemView.findViewById(R.id.org_batch_text_view);
                    break;
                case 4: // managed organisation
                    orgNameView = itemView.findViewById(R.id.org_name_text_view);
                    courseView = itemView.findViewById(R.id.org_course_text_view);
                    batchView = itemView.findViewById(R.id.org_batch_text_view);
                    visibilityView = itemView.findViewById(R.id.org_visibility_iv);
                    if (listener != null) {
                        // This is the only row kind that checks for a null listener; with no
                        // listener, managed rows get no click handler.
                        itemView.setOnClickListener(v -> listener.onItemClick(itemView, items.get(getAdapterPosition()), getAdapterPosition()));
                    }
                    break;
                case 5: // like
                    nameView = itemView.findViewById(R.id.name);
                    profileImage = itemView.findViewById(R.id.profile_pic);
                    likeLayout = itemView.findViewById(R.id.likeLayout);
                    // Clicks are taken from the inner likeLayout rather than the whole row, and
                    // that layout is passed as the clicked view.
                    likeLayout.setOnClickListener(v -> listener.onItemClick(v, items.get(getAdapterPosition()), getAdapterPosition()));
                    break;
                case 2: // course form
                    courseNameView = itemView.findViewById(R.id.course_name);
                    courseYearView = itemView.findViewById(R.id.course_year);
                    removeView = itemView.findViewById(R.id.remove);
                    lineView = itemView.findViewById(R.id.line);

                    // Course rows report clicks only from the remove button, so tapping anywhere
                    // else on the row triggers nothing here.
                    removeView.setOnClickListener(v -> listener.onItemClick(removeView, items.get(getAdapterPosition()), getAdapterPosition())
                    );
                    break;
            }
        }
    }
}
