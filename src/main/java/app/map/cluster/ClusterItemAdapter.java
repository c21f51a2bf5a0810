/*
 * Draws map markers for nearby users with the maps clustering library: a lone user gets a bubble
 * with a first name and picture, and a group of two or more gets up to four picture tiles with the
 * group size as text. Each kind of icon comes from one layout inflated into an IconGenerator in
 * the constructor, whose ImageView and TextView are reused for every marker, so each render sets
 * those views and then calls makeIcon. Pictures load through Glide with the shared requestOptions;
 * the icon is first made with the ic_person placeholder and replaced on the marker when the
 * picture arrives.
 */
package app.map.cluster;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrafen.infi.R;
import com.elrafen.infi.model.NearMeUser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class ClusterItemAdapter extends DefaultClusterRenderer<NearMeUser> {

    /**
     * Each generator owns a single content view, so the image and name views below are overwritten
     * by each render and makeIcon must come right after that render's setup.
     */
    public final IconGenerator personIconGenerator;
    public final IconGenerator clusterIconGenerator;
    public final Activity activity;
    public final ImageView personImage;
    public final ImageView clusterImage;
    public final TextView personName;
    /**
     * Pixel size from the custom_profile_image dimension, truncated to int, used as width and
     * height of each picture request and tile.
     */
    public final int imageSize;
    /**
     * Caches both source and transformed images on disk, shows ic_person on a load error and asks
     * Glide for high priority.
     */
    public RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
            .error(R.drawable.ic_person).priority(Priority.HIGH);

    public ClusterItemAdapter(Activity activity, GoogleMap map, ClusterManager<NearMeUser> clusterManager) {
        super(activity, map, clusterManager);
        personIconGenerator = new IconGenerator(activity.getApplicationContext());
        clusterIconGenerator = new IconGenerator(activity.getApplicationContext());
        this.activity = activity;

        // Inflated with no parent because IconGenerator measures and draws the view itself.
        View cluster = activity.getLayoutInflater().inflate(R.layout.map_profile, null);
        clusterIconGenerator.setContentView(cluster);
        clusterImage = cluster.findViewById(R.id.image);

        View person = activity.getLayoutInflater().inflate(R.layout.map_person_profile, null);

        personIconGenerator.setContentView(person);
        personImage = person.findViewById(R.id.image);
        personName = person.findViewById(R.id.amu_text);

        imageSize = (int) activity.getResources().getDimension(R.dimen.custom_profile_image);

        personIconGenerator.setContentView(person);
    }

    @Override
    public void onBeforeClusterItemRendered(NearMeUser user, MarkerOptions markerOptions) {
        // Only the first space-separated word is shown, so "First Last" becomes "First".
        String text = user.getName().split(" ")[0];
        personName.setText(text);

        // The load may end after the icon below is made, so until then the icon shows ic_person,
        // and the marker's icon is made again with the picture when it arrives.
        personImage.setImageResource(R.drawable.ic_person);
        if (StringUtils.isNotEmpty(user.getThumbnailPicUrl())) {
            Glide.with(activity).load(user.getThumbnailPicUrl()).apply(requestOptions).into(new CustomTarget<Drawable>(imageSize, imageSize) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The shared views may have been set for another user since, so the name is
                    // set again before the icon is made.
                    personName.setText(text);
                    personImage.setImageDrawable(resource);
                    // When the renderer holds no marker for this user, the late picture is
                    // dropped.
                    Marker marker = getMarker(user);
                    if (marker != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(personIconGenerator.makeIcon()));
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

        Bitmap icon = personIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(user.getName());
    }

    @Override
    public void onBeforeClusterRendered(Cluster<NearMeUser> cluster, MarkerOptions markerOptions) {
        // Capacity is the smaller of 4 and the cluster size.
        List<Drawable> imageDrawables = new ArrayList<>(Math.min(4, cluster.getSize()));
        int width = imageSize;
        int height = imageSize;

        for (NearMeUser user : cluster.getItems()) {
            // Draw 4 at most.
            if (imageDrawables.size() == 4) break;

            // Every slot holds a drawable of imageSize by imageSize: ic_person until the user's
            // picture arrives, which then takes the slot and the cluster's icon is made again.
            Resources resources = activity.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.ic_person);
            drawable.setBounds(0, 0, width, height);
            imageDrawables.add(drawable);
            // The index is captured so a late picture replaces its own placeholder; the third user
            // drawn fills slot 2.
            int slot = imageDrawables.size() - 1;
            if (StringUtils.isNotEmpty(user.getThumbnailPicUrl())) {
                Glide.with(activity).load(user.getThumbnailPicUrl()).apply(requestOptions).into(new CustomTarget<Drawable>(width, height) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        resource.setBounds(0, 0, width, height);
                        imageDrawables.set(slot, resource);
                        Marker marker = getMarker(cluster);
                        if (marker != null) {
                            // Rebuilt from the list as it is now, so tiles not yet loaded still
                            // show ic_person.
                            clusterImage.setImageDrawable(new MultiDrawable(imageDrawables));
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        }

        MultiDrawable multiDrawable = new MultiDrawable(imageDrawables);
        multiDrawable.setBounds(0, 0, width, height);

        clusterImage.setImageDrawable(multiDrawable);
        // The full cluster size is the icon text, so 7 users show "7" though at most four tiles
        // are drawn.
        Bitmap icon = clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<NearMeUser> cluster) {
        // A single user is drawn as a person marker and two or more as a cluster, replacing the
        // library's default threshold.
        return cluster.getSize() > 1;
    }
}
