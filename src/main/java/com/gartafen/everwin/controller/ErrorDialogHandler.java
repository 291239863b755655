/*
 * Shows an error message in a dialog fragment titled with the validation-errors string, using the
 * fragment manager given at construction.
 */
package com.gartafen.everwin.controller;

import androidx.fragment.app.FragmentManager;

import com.gartafen.everwin.R;
import com.gartafen.everwin.dialog.ErrorDialogFragment;

public class ErrorDialogHandler {
    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Each dialog is shown under the tag "error".
     */
    public void showError(String errorMessage) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.validationErrors, errorMessage);
        newFragment.show(mFragmentManager, "error");
    }

}
