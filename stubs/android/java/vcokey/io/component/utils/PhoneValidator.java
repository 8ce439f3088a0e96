// Replacement for the vcokey component library's PhoneValidator (not served by any registry):
// checks mainland China mobile numbers (11 digits, 1 then 3-9).
package vcokey.io.component.utils;

import java.util.regex.Pattern;

public final class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private PhoneValidator() {
    }

    public static boolean isMatchedPhoneNum(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isValid(String phone) {
        return isMatchedPhoneNum(phone);
    }
}
