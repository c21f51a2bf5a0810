package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrafen.infi.model.ImageHandlingModel;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.core.common.cloud.aws.S3TransferHelper;
import app.session.SessionManager;

/**
 * Small helpers shared by the screens and requests: messages, dialogs, sizes, checks,
 * preferences, the session's end, and the names and addresses of uploaded images.
 */
public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message in a snackbar at the bottom of the activity's content.
     */
    public static void showMessage(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A spinner on a clear, untitled dialog that cannot be cancelled; the caller shows and dismisses
     * it.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ProgressBar with no style set draws the indeterminate spinner.
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        // The clear background leaves only the spinner visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Marks the spinner's shown row with the error; a spinner with nothing to show is left as it is.
     */
    public static void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        // Also false when nothing is selected and getSelectedView returns null.
        if (selectedView instanceof TextView) {
            ((TextView) selectedView).setError(error);
            ((TextView) selectedView).setTextColor(Color.RED);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel: 10dp at density 2.0 is 20px; 3dp at density 1.5 is 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isValidEmail(String email) {
        // email must not be null; the matcher throws on null.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * False for null and for text that is only whitespace.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Preferences live in the session file, so logout clears them with the session.
     */
    public static void savePreference(Context context, String key, boolean value) {
        SessionManager.getInstance(context).prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A key never saved reads as false.
        return SessionManager.getInstance(context).prefs.getBoolean(key, false);
    }

    /**
     * Clears the session, keeping only the chosen organisation, and restarts the app at MainActivity
     * in a fresh task, which then opens the login screen.
     */
    public static void logout(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        // clear() is applied before the put, whatever the call order.
        sessionManager.prefs.edit().clear().putString("org_id", sessionManager.getOrgId()).apply();
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TASK drops the signed-in
        // screens so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The file's bytes as Base64 without line breaks, or null when the file cannot be read.
     */
    public static String encodeImage(File file) {
        // length() is 0 for a missing file, and the open below then fails, giving null. The whole
        // file is held in memory, so its size must fit an int.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Throws EOFException, an IOException, if the file is shorter than the length read
            // above.
            in.readFully(bytes);
        } catch (IOException e) {
            Log.e(TAG, "encodeImage: " + file, e);
            return null;
        }
        // NO_WRAP keeps the text on one line for the JSON body.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The S3 object key an image file is uploaded under: the gallery prefix, the current time and
     * the file's name, e.g. "1700000000000_cropped.jpg".
     */
    public static String encodeImage(String path) {
        // Same name as the File overload, but this returns a key, not file contents. Two files
        // with the same name in the same millisecond get the same key.
        return ImageHandlingModel.ImagePathToBeSavedInAws.galleryImagePath + System.currentTimeMillis() + "_" + new File(path).getName();
    }

    /**
     * The address of an uploaded object, from its key: path-style on the S3 endpoint.
     */
    public static Uri toUri(String key) {
        return Uri.parse(S3TransferHelper.getEndpoint() + "/" + S3TransferHelper.BUCKET + "/" + key);
    }

    /**
     * A point within about half a kilometre of location, for a user whose own location is unknown;
     * the spread keeps several such users from sharing one marker.
     */
    public static LatLng fallbackLocation(LatLng location) {
        // Each coordinate moves by up to ±0.005 degrees, about 0.56 km of latitude; the longitude
        // spread narrows away from the equator. Every call gives a new point.
        return new LatLng(location.latitude + (Math.random() - 0.5) / 100, location.longitude + (Math.random() - 0.5) / 100);
    }

    /**
     * Logs the calling class, method and line at debug level.
     */
    public static void logDebug() {
        // Index 0 is logDebug itself, since the Throwable is created here; index 1 is its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        // With no dot in the name, lastIndexOf gives -1 and the whole name is used.
        Log.d(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }
}
