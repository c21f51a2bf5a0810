// Stand-in for Google Play services' fused location provider and location settings check
// (FusedLocationProviderClient and SettingsClient of play-services-location 21.3.0; these machines have no
// Play services): both answer from Android's own LocationManager.
package playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * A fused location client or settings client (see {@link #client}) over LocationManager's GPS and network
 * providers: the last location is the newer of theirs, updates come from both at the request's intervals, and
 * the settings check passes while location and one of them are on.
 */
public final class LocationStandIn implements Delegate {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    /** The LocationManager listener serving each LocationCallback or location listener given to requestLocationUpdates. */
    private final Map<Object, LocationListener> updates = new HashMap<>();

    private LocationStandIn(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A FusedLocationProviderClient or SettingsClient for the context. */
    public static <T> T client(Class<T> type, Context context) {
        return Delegate.proxy(type, new LocationStandIn(context));
    }

    @Override
    public Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getLastLocation":
                return Tasks.forResult(lastLocation());
            case "requestLocationUpdates":
                requestUpdates((LocationRequest) args[0], args[1] instanceof Executor ? args[2] : args[1],
                        args[1] instanceof Executor ? (Executor) args[1] : new Handler((Looper) args[2])::post);
                return Tasks.forResult(null);
            case "removeLocationUpdates":
                LocationListener listener = updates.remove(args[0]);
                if (listener != null) {
                    manager.removeUpdates(listener);
                }
                return Tasks.forResult(null);
            case "checkLocationSettings":
                return checkSettings();
            case "isGoogleLocationAccuracyEnabled":
                // Network provider state stands in; the real client reads the Google Location
                // Accuracy setting.
                return Tasks.forResult(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            default:
                // getCurrentLocation, flushLocations and other calls throw here; the real client
                // serves them.
                throw new UnsupportedOperationException(method.getName());
        }
    }

    private Location lastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                last = location;
            }
        }
        return last;
    }

    /** Delivers the current location at once, then each new one the providers report, to a callback or listener. */
    private void requestUpdates(LocationRequest request, Object receiver, Executor executor) {
        Consumer<Location> deliver = receiver instanceof LocationCallback
                ? location -> ((LocationCallback) receiver).onLocationResult(LocationResult.create(Collections.singletonList(location)))
                : ((com.google.android.gms.location.LocationListener) receiver)::onLocationChanged;
        LocationListener listener = deliver::accept;
        updates.put(receiver, listener);
        // Priority and update limit are dropped: both providers run for every request, unlike the
        // fused provider.
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.getIntervalMillis())
                .setMinUpdateIntervalMillis(request.getMinUpdateIntervalMillis())
                .setMinUpdateDistanceMeters(request.getMinUpdateDistanceMeters())
                .build();
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, platformRequest, executor, listener);
            }
        }
        Location current = lastLocation();
        if (current != null) {
            executor.execute(() -> deliver.accept(current));
        }
    }

    /** Passes while location and GPS or network location are on; otherwise fails, resolvable in the location settings. */
    private Object checkSettings() {
        // The settings request goes unread; the real check weighs its location requests.
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (manager.isLocationEnabled() && (gps || network)) {
            LocationSettingsStates states = new LocationSettingsStates(gps, network, false,
                    manager.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                    manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false);
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", settings)));
    }
}
