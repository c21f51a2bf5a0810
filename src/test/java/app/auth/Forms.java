package app.auth;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.elrafen.infi.R;

import org.robolectric.shadows.ShadowDialog;

/** The app's pickers as a user works them: the searchable spinners' list and the year dialog. */
final class Forms {
    private Forms() {
    }

    /** Taps the spinner, which opens its search dialog, and taps the item there. */
    static void pick(Spinner spinner, String item) {
        // Pending main-thread work runs first, so the tap reaches the spinner in its current
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The search dialog only appears after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_items);
        // If no item's text matches exactly, nothing is clicked and the dialog stays open. The
        // caller's later checks then fail.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the year field, turns the dialog's wheel to the year and taps OK; returns the wheel. */
    static NumberPicker pickYear(View field, int year) {
        field.performClick();
        // The cast fails if the field opened a dialog of another kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = dialog.findViewById(R.id.dialog_number_picker);
        wheel.setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }
}
