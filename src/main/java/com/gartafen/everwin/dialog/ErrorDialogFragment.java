/*
 * Builds an OK-only alert from a title resource and a message stored in the fragment's arguments.
 * newInstance is the way to create it, because onCreateDialog reads those arguments.
 */
package com.gartafen.everwin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

// Error dialog with a title, a message and an OK button; shown by ErrorDialogHandler.
public class ErrorDialogFragment extends DialogFragment {

    private static final String ARG_TITLE_ID = "titleId";
    private static final String ARG_MESSAGE = "message";

    /**
     * Storing the values in the arguments Bundle lets the system restore them when it recreates
     * the fragment through the empty constructor.
     */
    public static ErrorDialogFragment newInstance(@StringRes int titleId, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public ErrorDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException if the fragment was built without newInstance.
        Bundle args = requireArguments();
        // getInt returns 0 if the key is missing.
        int titleId = args.getInt(ARG_TITLE_ID);
        String message = args.getString(ARG_MESSAGE);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
