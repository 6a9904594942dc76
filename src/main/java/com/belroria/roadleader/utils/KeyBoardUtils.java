/*
 * Opens and closes the soft keyboard for a given EditText through InputMethodManager.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input field.
 */
public class KeyBoardUtils {

    public static void openKeybord(Context context, EditText editText) {
        // The field is focused first, because showSoftInput acts only on the view that holds input
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeybord(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the field's window token, so a field that is not attached to a
            // window passes a null token.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
