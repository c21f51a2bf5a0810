/*
 * Drives CreateEventActivity under Robolectric by clicking its views and reading back what the
 * date and time pickers, the image cropper and the buttons leave behind. Each date or time check
 * opens the dialog that the field's click shows, sets a value and presses the positive button. It
 * then idles the main looper so the listener's text update lands before the field is read. The
 * image test passes intents by hand between the activity, the cropper activity and a picked file,
 * because Robolectric starts no activity by itself.
 */
package com.elrafen.infi.ui.mainUi.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import support.ShadowFileImageDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class CreateEventActivityTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own activity.
     * setup() runs create, start and resume, so the views and their listeners exist before any
     * click.
     */
    private final CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class).setup().get();

    @Test
    public void fillsDatesAndTimesFromTheDialogs() {
        Calendar today = Calendar.getInstance();
        // The start date is filled with today on creation, as day/month/year with no zero padding
        // and a one-based month, because Calendar.MONTH counts from zero; 5 March 2024 reads
        // 5/3/2024.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                activity.startDateInput.getText().toString());

        activity.endDateInput.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March, which gives the expected
        // 5/3/2024.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/2024", activity.endDateInput.getText().toString());

        // Times come back in 12-hour form with a two-digit minute. 15:07 gives 3:07 PM, and the
        // two edge cases map hour 0 and hour 12 both to 12, giving 12:00 AM and 12:30 PM.
        assertEquals("3:07 PM", pickTime(activity.startTimeInput, 15, 7));
        assertEquals("12:00 AM", pickTime(activity.endTimeInput, 0, 0));
        assertEquals("12:30 PM", pickTime(activity.endTimeInput, 12, 30));
    }

    @Test
    public void cropsAPictureTheCropperPicks() throws Exception {
        activity.eventImage.performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // A null source in the cropper's bundle means the cropper has to get the picture itself,
        // which is the pick intent it starts next.
        assertNull(crop.getBundleExtra(CropImageActivity.EXTRA_BUNDLE).getParcelable(CropImageActivity.EXTRA_SOURCE));

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.jpg");
        // Writes a small blank JPEG to the cache directory to serve as the picked picture.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", image);
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Relays the cropper's result to the activity under the same crop intent it started, so
        // the activity can match the result to its request.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertTrue(activity.eventImage.getDrawable() instanceof BitmapDrawable);
        // Once a bitmap is set on the image, the add-photo hint is hidden.
        assertEquals(View.GONE, activity.addPhotoText.getVisibility());
    }

    @Test
    public void createReturnsOkAndCloseFinishes() {
        activity.createButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A second activity is built because the first one is already finishing after create.
        CreateEventActivity other = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        other.closeButton.performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Opens the field's time picker, sets the time and confirms it. Idles the main looper so the
     * listener's text lands, then returns what the field shows.
     */
    private static String pickTime(TextView field, int hour, int minute) {
        field.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field.getText().toString();
    }
}
