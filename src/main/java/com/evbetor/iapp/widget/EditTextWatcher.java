package com.evbetor.iapp.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number while it is typed, with a space after the 3rd and the 7th digit, so
 * "13812345678" shows as "138 1234 5678". The cursor stays after the same digit.
 */
public class EditTextWatcher implements TextWatcher {

    private final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String digits = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String formatted = sb.toString();
        // Replacing the text calls this method again, which then finds nothing to change.
        if (formatted.equals(text)) {
            return;
        }
        int cursor = editText.getSelectionEnd();
        int digitsBefore = cursor < 0 ? digits.length()
                : text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
        s.replace(0, s.length(), formatted);
        int selection = digitsBefore + (digitsBefore > 7 ? 2 : digitsBefore > 3 ? 1 : 0);
        editText.setSelection(Math.min(selection, editText.length()));
    }
}
