package ui.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holder for the feed's native ad row. The asset views are registered with the ad view here, so
 * FeedAdapter can fill them through the ad view's getters.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public UnifiedNativeAdView adView;

    public NativeAdViewHolder(@NonNull View view) {
        super(view);
        // Lookups and registration happen once per holder, not on every bind. The layout must hold
        // an ad_view and all eight asset ids, or null is passed for the missing asset.
        adView = view.findViewById(R.id.ad_view);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }
}
