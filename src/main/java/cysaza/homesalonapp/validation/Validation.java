/*
 * Checks an EditText's trimmed text for being present or matching a pattern. Each check first
 * clears any old error, then sets the field's error text and returns false when the check fails.
 */
package cysaza.homesalonapp.validation;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validation {

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * The whole text must be exactly ten digits: "9876543210" passes, but "+919876543210" fails
     * because Pattern.matches tests the full string.
     */
    private static final String MOBILE_REGEX = "\\d{10}";
    /**
     * Exactly six digits, for example "400001".
     */
    private static final String ZIP_CODE_REGEX = "\\d{6}";

    private static final String REQUIRED_MSG = "required";
    private static final String EMAIL_MSG = "invalid email";
    private static final String MOBILE_MSG = "enter a 10 digit mobile number";
    private static final String ZIP_CODE_MSG = "enter a 6 digit zip code";

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
    }

    public static boolean hasMobile(EditText editText) {
        return isValid(editText, MOBILE_REGEX, MOBILE_MSG, true);
    }

    public static boolean hasZipCode(EditText editText) {
        return isValid(editText, ZIP_CODE_REGEX, ZIP_CODE_MSG, true);
    }

    // Sets the error on the field and returns false when the text doesn't match the pattern
    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // An empty required field fails here, with hasText setting the "required" error.
        if (required && !hasText(editText)) return false;

        // An empty field that is not required passes. Text is trimmed first, so " 400001 " passes
        // the zip check.
        if (text.length() > 0 && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
