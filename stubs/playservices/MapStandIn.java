// Stand-in for the Google Maps renderer that Google Play services supplies to play-services-maps 20.1.0
// (these machines have no Play services): it backs a real GoogleMap and keeps what the map is told.
package playservices;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The renderer behind a real {@link GoogleMap}: it keeps the markers and circles with their current state, the
 * camera and the listeners, and works out camera moves, the visible region and screen points on the Web
 * Mercator projection (north up, no tilt) of a map as large as its view. Markers, circles and the camera and
 * bitmap factories are answered through their obfuscated delegate interfaces; the zz* names are those of
 * play-services-maps 20.1.0, as its Marker, Circle and GoogleMap call them.
 */
public final class MapStandIn implements Delegate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Supplier<View> view;
    private final List<MarkerRecord> markers = new ArrayList<>();
    private final List<CircleRecord> circles = new ArrayList<>();
    /** Each listener the map was given, by its setter, with the one method the map calls on it. */
    private final Map<String, Object[]> listeners = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private int ids;

    private MapStandIn(Supplier<View> view) {
        this.view = view;
    }

    /**
     * A map drawn in the given view, whose size is the map's. Sets up the camera and bitmap factories the
     * way MapsInitializer does: a CameraUpdate carries its factory method's name and arguments, a
     * BitmapDescriptor what it is made from.
     */
    public static GoogleMap newMap(Supplier<View> view) {
        CameraUpdateFactory.zza(Delegate.proxy(ICameraUpdateFactoryDelegate.class,
                (proxy, method, args) -> ObjectWrapper.wrap(new Object[]{method.getName(), args})));
        BitmapDescriptorFactory.zza(Delegate.proxy(zzk.class,
                (proxy, method, args) -> ObjectWrapper.wrap(args == null ? BitmapDescriptorFactory.HUE_RED : args[0])));
        return new GoogleMap(Delegate.proxy(IGoogleMapDelegate.class, new MapStandIn(view)));
    }

    /** The stand-in behind a map made by {@link #newMap}. */
    public static MapStandIn of(GoogleMap map) {
        try {
            Field delegate = GoogleMap.class.getDeclaredField("zza");
            delegate.setAccessible(true);
            return (MapStandIn) Proxy.getInvocationHandler(delegate.get(map));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a stand-in map: " + map, e);
        }
    }

    /** The markers on the map, oldest first; each one's options hold its current position, title, icon etc. */
    public List<MarkerOptions> getMarkers() {
        return markers.stream().map(marker -> marker.options).collect(Collectors.toList());
    }

    /** The circles on the map, oldest first, with their current centre, radius etc. */
    public List<CircleOptions> getCircles() {
        return circles.stream().map(circle -> circle.options).collect(Collectors.toList());
    }

    /**
     * What a marker's icon was made from: the Bitmap of BitmapDescriptorFactory.fromBitmap, the id of
     * fromResource, the hue of defaultMarker and so on; null for the default marker.
     */
    public static Object iconOf(MarkerOptions marker) {
        return marker.getIcon() == null ? null : ObjectWrapper.unwrap(marker.getIcon().zza());
    }

    /**
     * A tap on one of {@link #getMarkers()}: the marker-click listener gets it and, unless that consumes the
     * tap, the camera centres on the marker and its info window opens. Returns whether it was consumed.
     */
    public boolean clickMarker(MarkerOptions marker) {
        MarkerRecord record = markers.stream().filter(m -> m.options == marker).findFirst().get();
        if (Boolean.TRUE.equals(call("setOnMarkerClickListener", record.proxy))) {
            return true;
        }
        record.infoWindowShown = true;
        move("newLatLng", new Object[]{marker.getPosition()});
        return false;
    }

    @Override
    public Object answer(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.startsWith("setOn")) {
            listeners.put(name, new Object[]{args[0], method.getParameterTypes()[0].getDeclaredMethods()[0]});
            return null;
        }
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            // Animations end at once: the camera jumps, and the callback's onFinish runs on a
            // later main-loop turn, never onCancel; a real map moves over time.
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                Object[] update = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                move((String) update[0], (Object[]) update[1]);
                if (args[args.length - 1] instanceof zzd) {
                    zzd callback = (zzd) args[args.length - 1];
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            callback.zzc(); // onFinish
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
                return null;
            case "addMarker":
                return new MarkerRecord(copy((MarkerOptions) args[0], MarkerOptions.CREATOR)).proxy;
            case "addCircle":
                return new CircleRecord(copy((CircleOptions) args[0], CircleOptions.CREATOR)).proxy;
            case "clear":
                markers.clear();
                circles.clear();
                return null;
            case "getProjection":
                CameraPosition at = camera;
                return Delegate.proxy(IProjectionDelegate.class, (p, m, a) -> project(at, m.getName(), a));
            case "getUiSettings":
                // UI settings are dropped and each getter gives false; on a real map the zoom and
                // scroll gestures, for one, start enabled.
                return Delegate.proxy(IUiSettingsDelegate.class, (p, m, a) -> null);
            case "setMyLocationEnabled":
                // No location permission is checked; a real map throws SecurityException here
                // without one.
                myLocationEnabled = (Boolean) args[0];
                return null;
            case "isMyLocationEnabled":
                return myLocationEnabled;
            case "getMinZoomLevel":
                return MIN_ZOOM;
            case "getMaxZoomLevel":
                return MAX_ZOOM;
            // Other calls are dropped and any result is null, false or 0, so getMapType gives 0
            // where a real map starts at MAP_TYPE_NORMAL.
            default:
                return null;
        }
    }

    /** Calls the listener given to a setter, if any. */
    private Object call(String setter, Object... args) {
        Object[] listener = listeners.get(setter);
        try {
            return listener == null || listener[0] == null ? null : ((Method) listener[1]).invoke(listener[0], args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies a camera update (a CameraUpdateFactory method and its arguments); the camera-idle listener hears of it. */
    private void move(String kind, Object[] a) {
        LatLng target = camera.target;
        float zoom = camera.zoom, tilt = camera.tilt, bearing = camera.bearing;
        switch (kind) {
            case "newCameraPosition":
                CameraPosition position = (CameraPosition) a[0];
                target = position.target;
                zoom = position.zoom;
                tilt = position.tilt;
                bearing = position.bearing;
                break;
            case "newLatLng":
                target = (LatLng) a[0];
                break;
            case "newLatLngZoom":
                target = (LatLng) a[0];
                zoom = (Float) a[1];
                break;
            case "newLatLngBounds":
                position = fit((LatLngBounds) a[0], width(), height(), (Integer) a[1]);
                target = position.target;
                zoom = position.zoom;
                tilt = bearing = 0;
                break;
            case "newLatLngBoundsWithSize":
                position = fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
                target = position.target;
                zoom = position.zoom;
                tilt = bearing = 0;
                break;
            case "scrollBy":
                double[] to = world(camera, width() / 2.0 + (Float) a[0], height() / 2.0 + (Float) a[1]);
                target = latLng(to[0], to[1]);
                break;
            case "zoomIn":
                zoom++;
                break;
            case "zoomOut":
                zoom--;
                break;
            case "zoomTo":
                zoom = (Float) a[0];
                break;
            case "zoomBy":
                zoom += (Float) a[0];
                break;
            case "zoomByWithFocus":
                // The focus pixel keeps its place on the screen.
                double[] focus = world(camera, (Integer) a[1], (Integer) a[2]);
                double shrink = Math.pow(2, -(Float) a[0]);
                target = latLng(focus[0] + (x(target) - focus[0]) * shrink, focus[1] + (y(target) - focus[1]) * shrink);
                zoom += (Float) a[0];
                break;
            default:
                throw new UnsupportedOperationException(kind);
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), tilt, bearing);
        // Only the camera-idle listener hears of a move; a real map also calls its move-started
        // and move listeners.
        new Handler(Looper.getMainLooper()).post(() -> call("setOnCameraIdleListener"));
    }

    /** The camera that shows the bounds as large as they fit in width x height pixels less the padding. */
    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double west = x(bounds.southwest), east = x(bounds.northeast), north = y(bounds.northeast), south = y(bounds.southwest);
        if (east < west) {
            east += 1; // across the 180th meridian
        }
        double pixelsPerWorld = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        double zoom = Math.log(pixelsPerWorld / (256 * density())) / Math.log(2);
        return new CameraPosition(latLng((west + east) / 2, (north + south) / 2), (float) zoom, 0, 0);
    }

    private Object project(CameraPosition at, String name, Object[] a) {
        switch (name) {
            case "toScreenLocation":
                LatLng point = (LatLng) a[0];
                double scale = scale(at);
                return ObjectWrapper.wrap(new Point((int) Math.round(width() / 2.0 + (x(point) - x(at.target)) * scale),
                        (int) Math.round(height() / 2.0 + (y(point) - y(at.target)) * scale)));
            case "fromScreenLocation":
                Point pixel = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                double[] world = world(at, pixel.x, pixel.y);
                return latLng(world[0], world[1]);
            // Padding from setPadding is dropped, so the region and every camera move use the
            // whole view; a real map keeps them inside the padding.
            case "getVisibleRegion":
                double[] nearLeft = world(at, 0, height()), nearRight = world(at, width(), height());
                double[] farLeft = world(at, 0, 0), farRight = world(at, width(), 0);
                LatLng southwest = latLng(nearLeft[0], nearLeft[1]), northeast = latLng(farRight[0], farRight[1]);
                return new VisibleRegion(southwest, latLng(nearRight[0], nearRight[1]), latLng(farLeft[0], farLeft[1]),
                        northeast, new LatLngBounds(southwest, northeast));
            default:
                return null;
        }
    }

    private int width() {
        return view.get() == null ? 0 : view.get().getWidth();
    }

    private int height() {
        return view.get() == null ? 0 : view.get().getHeight();
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** Pixels per world width at the camera's zoom: the world is 256 dp wide at zoom 0. */
    private static double scale(CameraPosition at) {
        return 256 * density() * Math.pow(2, at.zoom);
    }

    /** Where a pixel of the map lies on the world map, each coordinate 0..1 from the north-west corner. */
    private double[] world(CameraPosition at, double px, double py) {
        double scale = scale(at);
        return new double[]{x(at.target) + (px - width() / 2.0) / scale, y(at.target) + (py - height() / 2.0) / scale};
    }

    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The options as the renderer gets them: through a parcel, as from another process. */
    private static <T extends Parcelable> T copy(T options, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A marker on the map: its options hold its state (Marker's calls through zzaj). */
    private final class MarkerRecord implements Delegate {
        final MarkerOptions options;
        final String id = "m" + ids++;
        final zzaj proxy = Delegate.proxy(zzaj.class, this);
        IObjectWrapper tag;
        boolean infoWindowShown;

        MarkerRecord(MarkerOptions options) {
            this.options = options;
            markers.add(this);
        }

        @Override
        public Object answer(Object proxy, Method method, Object[] a) {
            switch (method.getName()) {
                case "zzd": return options.getAlpha();
                case "zze": return options.getRotation();
                case "zzf": return options.getZIndex();
                case "zzg": return System.identityHashCode(proxy); // hashCode
                case "zzi": return tag;
                case "zzj": return options.getPosition();
                case "zzk": return id;
                case "zzl": return options.getSnippet();
                case "zzm": return options.getTitle();
                case "zzn": infoWindowShown = false; return null;
                case "zzo": markers.remove(this); return null;
                case "zzp": options.alpha((Float) a[0]); return null;
                case "zzq": options.anchor((Float) a[0], (Float) a[1]); return null;
                case "zzr": options.draggable((Boolean) a[0]); return null;
                case "zzs": options.flat((Boolean) a[0]); return null;
                case "zzt": options.icon(a[0] == null ? null : new BitmapDescriptor((IObjectWrapper) a[0])); return null;
                case "zzv": options.infoWindowAnchor((Float) a[0], (Float) a[1]); return null;
                case "zzw": options.position((LatLng) a[0]); return null;
                case "zzx": options.rotation((Float) a[0]); return null;
                case "zzy": options.snippet((String) a[0]); return null;
                case "zzz": tag = (IObjectWrapper) a[0]; return null;
                case "zzA": options.title((String) a[0]); return null;
                case "zzB": options.visible((Boolean) a[0]); return null;
                case "zzC": options.zIndex((Float) a[0]); return null;
                case "zzD": infoWindowShown = true; return null;
                case "zzE": return a[0] == proxy; // equals
                case "zzF": return options.isDraggable();
                case "zzG": return options.isFlat();
                case "zzH": return infoWindowShown;
                case "zzI": return options.isVisible();
                default: return null;
            }
        }
    }

    /** A circle on the map: its options hold its state (Circle's calls through zzn). */
    private final class CircleRecord implements Delegate {
        final CircleOptions options;
        final String id = "c" + ids++;
        final zzn proxy = Delegate.proxy(zzn.class, this);
        IObjectWrapper tag;

        CircleRecord(CircleOptions options) {
            this.options = options;
            circles.add(this);
        }

        @Override
        public Object answer(Object proxy, Method method, Object[] a) {
            switch (method.getName()) {
                case "zzd": return options.getRadius();
                case "zze": return options.getStrokeWidth();
                case "zzf": return options.getZIndex();
                case "zzg": return options.getFillColor();
                case "zzh": return options.getStrokeColor();
                case "zzi": return System.identityHashCode(proxy); // hashCode
                case "zzj": return tag;
                case "zzk": return options.getCenter();
                case "zzl": return id;
                case "zzm": return options.getStrokePattern();
                case "zzn": circles.remove(this); return null;
                case "zzo": options.center((LatLng) a[0]); return null;
                case "zzp": options.clickable((Boolean) a[0]); return null;
                case "zzq": options.fillColor((Integer) a[0]); return null;
                case "zzr": options.radius((Double) a[0]); return null;
                case "zzs": options.strokeColor((Integer) a[0]); return null;
                case "zzt": options.strokePattern((List) a[0]); return null;
                case "zzu": options.strokeWidth((Float) a[0]); return null;
                case "zzv": tag = (IObjectWrapper) a[0]; return null;
                case "zzw": options.visible((Boolean) a[0]); return null;
                case "zzx": options.zIndex((Float) a[0]); return null;
                case "zzy": return a[0] == proxy; // equals
                case "zzz": return options.isClickable();
                case "zzA": return options.isVisible();
                default: return null;
            }
        }
    }
}
