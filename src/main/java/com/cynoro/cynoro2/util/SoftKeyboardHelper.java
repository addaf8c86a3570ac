/*
 * Hides the soft keyboard for the window a given view belongs to, through the system input method
 * service; if the service is unavailable nothing happens.
 */
package com.cynoro.cynoro2.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import javax.inject.Inject;

public class SoftKeyboardHelper {

    @Inject
    public SoftKeyboardHelper() {
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
