/*
 * Drives an event form: tapping a date or time input opens a picker, tapping the image opens a
 * crop screen, and the close and create buttons end the screen. Both date inputs share the year,
 * month and day fields, and both time inputs share the hour and minute fields. onClick sets
 * isStartDate or isStartTime before showing a picker, so the picker's listener knows which input
 * to write. The cropped image comes back under request 203 and is loaded as a bitmap into the
 * image view.
 */
package com.elrafen.infi.ui.mainUi.event;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import crop.CropHelper;
import crop.builder.CropOptions;

import com.elrafen.infi.R;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.Calendar;

@Deprecated
public class CreateEventActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView closeButton, eventImage;
    public TextView createButton, addPhotoText;

    public TextInputEditText startDateInput, startTimeInput, endDateInput, endTimeInput;

    /**
     * Last date and time chosen in any picker, shared by the start and end inputs; month is
     * zero-based, as in Calendar.
     */
    public int year;
    public int month;
    public int dayOfMonth;
    public int hourOfDay;
    public int minute;
    /**
     * Which input the next picked time or date goes to; set in onClick just before the matching
     * dialog is shown.
     */
    public boolean isStartTime = true;
    public boolean isStartDate = true;
    public String amPm = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        closeButton = findViewById(R.id.close_btn);
        createButton = findViewById(R.id.createBtn);
        eventImage = findViewById(R.id.event_image);
        addPhotoText = findViewById(R.id.add_photo);

        TextInputEditText eventNameInput = findViewById(R.id.input_name);
        TextInputEditText eventLocationInput = findViewById(R.id.input_location);
        TextInputEditText eventDescriptionInput = findViewById(R.id.input_details);
        startDateInput = findViewById(R.id.input_start_date);
        startTimeInput = findViewById(R.id.input_start_time);
        endDateInput = findViewById(R.id.input_end_date);
        endTimeInput = findViewById(R.id.input_end_time);

        //set on click listeners
        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        eventImage.setOnClickListener(this);
        startDateInput.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // Fills the start date with today's date at launch; the end date and both times stay empty
        // until picked.
        updateDateField(true);
    }

    /**
     * Called through showDialog: id 1 builds a date picker opened at the stored date, id 2 a
     * 12-hour time picker starting at midnight, and other ids give no dialog. Managed dialogs are
     * built once per id and then reused, so later shows keep the picker's own state.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
            case 2:
                return new TimePickerDialog(this, timeSetListener, 0, 0, false);
            default:
        }
        return null;
    }

    /**
     * Stores the picked date in the shared fields, then writes it to the start or end input
     * according to isStartDate.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            CreateEventActivity.this.year = year;
            CreateEventActivity.this.month = month;
            CreateEventActivity.this.dayOfMonth = dayOfMonth;
            updateDateField(isStartDate);
        }
    };

    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            CreateEventActivity.this.hourOfDay = hourOfDay;
            CreateEventActivity.this.minute = minute;
            updateTimeField(isStartTime);
        }
    };

    /**
     * Formats the date as day/month/year with the month shifted by one, so dayOfMonth 5, month 0
     * and year Y show as 5/1/Y.
     */
    public final void updateDateField(boolean isStartDate) {
        // If you want 1 to be January, you'll have to add 1 to month as January is zero and December is 11
        if (isStartDate) {
            startDateInput.setText(new StringBuilder().append(dayOfMonth).append("/").append(month+1).append("/").append(year));
        } else {
            endDateInput.setText(new StringBuilder().append(dayOfMonth).append("/").append(month+1).append("/").append(year));
        }
    }

    /**
     * Builds 12-hour text from the stored hour and minute. Minutes below 10 get a leading zero,
     * hour 0 becomes 12 AM, hour 12 stays 12 PM, and hours 13 to 23 drop by 12 as PM, so 0:05
     * shows 12:05 AM and 13:30 shows 1:30 PM.
     */
    private void updateTimeField(boolean isStartTime) {

        String timeSet = "";
        if (minute < 10)
            timeSet = "0" + minute;
        else timeSet = String.valueOf(minute);
        int hours = hourOfDay;
        switch (hourOfDay) {
            case 0:
                hours += 12;
                amPm = "AM";
                break;
            case 12:
                amPm = "PM";
                break;
            default:
                if (hourOfDay > 12) {
                    hours -= 12;
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
        }

        if (isStartTime) {
            startTimeInput.setText(new StringBuilder().append(hours).append(":").append(timeSet).append(" ").append(amPm));
        } else {
            endTimeInput.setText(new StringBuilder().append(hours).append(":").append(timeSet).append(" ").append(amPm));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn: {
                finish();
                break;
            }
            // Returns RESULT_OK with an empty intent; no form values are put into it.
            case R.id.createBtn: {

                Intent goToHomeFragmentIntent = new Intent();
                setResult(RESULT_OK, goToHomeFragmentIntent);
                finish();

                break;
            }
            case R.id.event_image: {
                CropOptions options = new CropOptions();
                options.guidelines = CropImageView.Guidelines.ON;
                options.validate();
                options.validate();
                // Launch the crop screen with no source image and the options above
                Intent intent = new Intent();
                intent.setClass(this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                startActivityForResult(intent, 203);

                break;
            }
            // Each date or time input sets its flag first, because the shared picker listener
            // reads that flag when the user confirms.
            case R.id.input_start_date: {
                isStartDate = true;
                showDialog(1);
                break;
            }
            case R.id.input_start_time: {
                isStartTime = true;
                showDialog(2);
                break;
            }
            case R.id.input_end_date: {
                isStartDate = false;
                showDialog(1);
                break;
            }
            case R.id.input_end_time: {
                isStartTime = false;
                showDialog(2);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203 is the request code used when the crop screen is launched in onClick.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropHelper.getCropResult(data);

            // On success the cropped image's URI is decoded into a bitmap and shown in the image
            // view, and the add photo label is hidden; a failed read leaves the view as it was.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    eventImage.setImageBitmap(bitmap);
                    addPhotoText.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Exception error = result.getError();
            }
        }
    }
}
