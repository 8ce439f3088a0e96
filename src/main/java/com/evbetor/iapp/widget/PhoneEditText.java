package com.evbetor.iapp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEditText extends AppCompatEditText implements TextWatcher {

    /**
     * The constructor for Edittext having phone number format
     *
     * @param context
     */
    public PhoneEditText(Context context) {
        super(context);
    }

    /**
     * The constructor of Edittext having phone number format
     *
     * @param context
     * @param attrs
     */
    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor of Edittext having phone number format
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public String getPhoneText() {
        return stripWhitespace(getText().toString());
    }

    private String stripWhitespace(String string) {
        String dest = "";
        if (string != null) {
            // The pattern also matches empty runs, which replaceAll removes as nothing, so all
            // whitespace is stripped and "123 4567 8901" becomes "12345678901".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(string);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Formats the input as a phone number, with a space after the 3rd and the 7th digit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText below re-enters this method. The second pass rebuilds the same string, so the
        // equals check stops the loop.
        super.onTextChanged(s, start, before, count);
        if (s != null) {

            // nothing to format when the text is empty
            if ((s.length() == 0)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // drop spaces, except for whatever is at positions 3 and 8

                if ((i == 3) || (i == 8) || (s.charAt(i) != ' ')) {
                    sb.append(s.charAt(i));
                    // insert a space before the 4th and the 9th character
                    if (((sb.length() == 4) || (sb.length() == 9)) && (sb.charAt(sb.length() - 1) != ' ')) {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }

            }
            // Text is written back only when it differs and is not blank. The cursor then moves to
            // the end, even after an edit in the middle.
            if ((TextUtils.isEmpty(sb.toString().trim())) || (sb.toString().equals(
                    s.toString()))) {

            } else {
                setText(sb.toString());
                setSelection(sb.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
