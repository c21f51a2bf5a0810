// Part of the stand-in for Google Play services (these machines have none): a Robolectric shadow that hooks it in.
package playservices;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Hooks the map stand-in in: a SupportMapFragment's map is a {@link MapStandIn} drawn in the fragment's view. */
@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;
    private GoogleMap map;

    /** Hands the fragment's map to the callback on the main thread, as the real fragment does once the map is ready. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // The map is made once per fragment, so later calls get the same map.
        if (map == null) {
            // A method reference rather than the view, since getView is null until the fragment
            // has created its view.
            map = MapStandIn.newMap(fragment::getView);
        }
        // Posted, not called directly, so the callback runs only when the main looper is idled,
        // after getMapAsync returns.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
