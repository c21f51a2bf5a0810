package app.client.core.ui.util;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elrafen.infi.R;

/**
 * Explains why the fine location permission is needed. OK asks for it from the target fragment,
 * so the result reaches that fragment's onRequestPermissionsResult with the given request code.
 */
public class PermissionRationaleDialog extends DialogFragment {
    /**
     * Read in onDismiss. It starts from the "finish" argument and is cleared once OK asks for the
     * permission.
     */
    public boolean finishActivity = false;

    /**
     * @param finishActivity whether the host activity closes when the dialog is dismissed without
     *                       asking for the permission
     * @param fragment       asks for the permission; the dialog must be shown on its fragment
     *                       manager
     */
    public static PermissionRationaleDialog newInstance(int requestCode, boolean finishActivity, Fragment fragment) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("finish", finishActivity);
        dialog.setArguments(arguments);
        // The request code travels with the target, so getTargetRequestCode returns it when OK is
        // tapped.
        dialog.setTargetFragment(fragment, requestCode);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments here, so a dialog the fragment manager recreates still knows
        // whether to close the activity.
        finishActivity = getArguments().getBoolean("finish");
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.permission_rationale_location)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asking for the permission is not a refusal, so the activity stays open.
                        finishActivity = false;
                        // The answer goes to the target fragment's onRequestPermissionsResult, not
                        // to this dialog.
                        getTargetFragment().requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, getTargetRequestCode());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back and tapping outside all leave the flag as it was, so a required permission
        // that is refused closes the host activity.
        if (finishActivity) {
            Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }
}
