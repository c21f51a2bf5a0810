/*
 * Covers OrgProfileActivity, where the signed-in user manages organisation profiles through a
 * list, a bottom sheet per row and number-picker year dialogs. Logins and organisations come from
 * ProfileTestBase, and the year given to logInAsAsha is expected as the lower bound of the
 * admission picker. Each test reaches a sheet by tapping a row that was laid out by hand, waits
 * for the sheet and then checks toasts, the list adapter and the profiles saved in SessionManager.
 * The last test uses ItemAdapter on its own and binds one view holder twice, to check that a
 * recycled row is fully rebound.
 */
package com.elrafen.infi.ui.mainUi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.ui.appStart.CollegeActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import app.directory.adapter.ItemAdapter;
import app.directory.adapter.ListItem;
import app.session.SessionManager;

public class OrgProfileActivityTest extends ProfileTestBase {

    @Test
    public void addsUpdatesAndRemovesAnOrganisationProfile() throws Exception {
        Intent homeIntent = logInAsAsha(1885);
        String school = seedOrganisation("Modern School", 1950, "Science", 2);
        SessionManager.getInstance(null).prefs.edit().putBoolean("isNeedProfileUpdate", true).apply();
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, homeIntent).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        home.findViewById(R.id.text_btn_manage_org).performClick();
        // Opened with the intent that home started for a result, so backing out later returns
        // RESULT_OK to home.
        OrgProfileActivity manage = Robolectric.buildActivity(OrgProfileActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.org_list_rv);

        manage.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        // The add button starts the college picker with request code 888, and the picked college
        // must come back under that code.
        assertEquals(888, pick.requestCode);
        CollegeActivity colleges = Robolectric.buildActivity(CollegeActivity.class, pick.intent).setup().get();
        RecyclerView collegeList = colleges.findViewById(R.id.college_recycler);
        // The college list loads from the server. Waiting for all its rows avoids tapping before
        // the list is filled.
        waitUntil(() -> collegeList.getAdapter().getItemCount() == 3);
        // Row 1 is the newly seeded school, as the id check after adding confirms.
        tapRow(collegeList, 1);
        shadowOf(manage).receiveResult(pick.intent, shadowOf(colleges).getResultCode(), shadowOf(colleges).getResultIntent());
        Dialog sheet = waitForSheet();
        // For an organisation not yet in the list, the sheet opens in add mode with the update
        // buttons hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.update_btn_ll).getVisibility());
        // Admission is picked before batch because the batch dialog takes its lower bound from the
        // admission year.
        pickYear(sheet, R.id.input_admission_year, 2016);
        pickYear(sheet, R.id.input_batch, 2018);
        sheet.findViewById(R.id.btn_add_org).performClick();
        waitUntil(() -> "Profile added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        // The new profile is appended after the existing one and carries the school's id and
        // course.
        assertEquals(school, storedProfiles().get(1).getId());
        assertEquals("Science", storedProfiles().get(1).getCourse());
        assertTrue(SessionManager.getInstance(null).prefs.getBoolean("is_org_profile_updated", false));

        tapRow(list, 1);
        sheet = waitForSheet();
        // Toggling visibility and then updating makes the profile private, which shows as the
        // crossed-out eye icon.
        sheet.findViewById(R.id.visibility_ll).performClick();
        sheet.findViewById(R.id.btn_update_org).performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets the adapter rebind the changed row before its icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView eye = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.org_visibility_iv);
        assertEquals(R.drawable.ic_visibility_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertTrue(storedProfiles().get(1).isPrivate());

        tapRow(list, 1);
        // Removal shrinks both the list and the stored profiles back to the single original
        // profile.
        waitForSheet().findViewById(R.id.btn_remove_org).performClick();
        waitUntil(() -> "Profile deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, storedProfiles().size());

        manage.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    @Test
    public void yearDialogsStartAtTheFoundingYearAndBatchMayNotPrecedeAdmission() throws Exception {
        logInAsAsha(2001);
        OrgProfileActivity manage = Robolectric.buildActivity(OrgProfileActivity.class).setup().get();
        tapRow(manage.findViewById(R.id.org_list_rv), 0);
        Dialog sheet = waitForSheet();
        NumberPicker admission = pickYear(sheet, R.id.input_admission_year, 2020);
        assertEquals(2001, admission.getMinValue());
        // Admission years run from the founding year to five years after the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 5, admission.getMaxValue());
        sheet.findViewById(R.id.input_batch).performClick();
        NumberPicker batch = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_number_picker);
        // After picking admission 2020, the batch dialog runs from 2020 to 2025: it never goes
        // below the admission year and ends five years after it.
        assertEquals(2020, batch.getMinValue());
        assertEquals(2025, batch.getMaxValue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With admission moved to 2020 and the batch dialog cancelled, update is refused with a
        // toast and the sheet stays open.
        sheet.findViewById(R.id.btn_update_org).performClick();
        assertEquals("please select a valid batch year", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void refusesToRemoveTheActiveOrganisationOrToAddOneAlreadyListedOrGone() throws Exception {
        logInAsAsha(1885);
        OrgProfileActivity manage = Robolectric.buildActivity(OrgProfileActivity.class).setup().get();
        RecyclerView list = manage.findViewById(R.id.org_list_rv);
        tapRow(list, 0);
        Dialog sheet = waitForSheet();
        // Row 0 is the organisation the user is active in, so it cannot be removed and the list
        // keeps its single row.
        sheet.findViewById(R.id.btn_remove_org).performClick();
        assertEquals("You can't remove your active organisation", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        sheet.findViewById(R.id.close_bottom_sheet).performClick();

        manage.findViewById(R.id.fab).performClick();
        // Feeds a picker result for the organisation already listed. It is rejected with a toast
        // and no sheet opens.
        Intent chosen = new Intent().putExtra("orgProfile", new Gson().toJson(new OrgProfile(orgId, "Fergusson College", 0, 0, null, -1, false, false)));
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        assertEquals("Fergusson College is already added", ShadowToast.getTextOfLatestToast());
        assertFalse(manage.bottomSheet.isShowing());

        manage.findViewById(R.id.fab).performClick();
        // Uses an id that was never seeded on the server. After the progress dialog closes, row 0
        // still opens its sheet in update mode, not add mode.
        Intent gone = new Intent().putExtra("orgProfile", new Gson().toJson(new OrgProfile("999", "Closed College", 0, 0, null, -1, false, false)));
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gone);
        waitUntil(() -> !manage.progressDialog.isShowing());
        tapRow(list, 0);
        assertEquals(View.VISIBLE, waitForSheet().findViewById(R.id.update_btn_ll).getVisibility());
    }

    @Test
    public void aReusedRowShowsTheNewProfilesCourse() {
        // The first profile has an empty course and the second a real one, so binding them in this
        // order exercises the switch from no course to a course.
        List<ListItem> profiles = List.of(new OrgProfile("1", "Fergusson College", 2015, 2019, "", 3, true, false),
                new OrgProfile("2", "Modern School", 2015, 2019, "Science", 2, true, false));
        for (int type : new int[]{3, 4}) { // followed, managed
            ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication(), profiles, type, null);
            // The parent carries the app theme so the row inflates as it does in the app; view
            // type 0 is used for the one holder.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
            adapter.onBindViewHolder(row, 0);
            // Binding position 1 into the holder just used for position 0 mimics recycling, so the
            // empty course's effect on the course view must be undone.
            adapter.onBindViewHolder(row, 1);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.org_course_text_view).getVisibility());
        }
    }

    private static List<OrgProfile> storedProfiles() {
        return SessionManager.getInstance(null).getUserDetails().getOrgProfiles();
    }

    private static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is never made visible, so the list is measured and laid out by hand at 480
        // by 800 to create the view holders the tap needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Dialog waitForSheet() {
        // Sheets open after server calls finish, so this polls until the latest dialog is a bottom
        // sheet and is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the year field, turns its year dialog to the year and confirms; returns the dialog's picker. */
    private static NumberPicker pickYear(Dialog sheet, int fieldId, int year) {
        sheet.findViewById(fieldId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.dialog_number_picker);
        picker.setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }
}
