/*
 * Shows a license plate as three characters, a dash and the rest while its field is unfocused, and
 * as upper-case letters and digits only while it is focused, through MaskFocusListener's hooks.
 */
package com.zaldarex.dimmi.system.mask;

import java.util.HashSet;
import java.util.Set;

public class BrazilianLicensePlateFocusListener extends MaskFocusListener {

    @Override
    protected CharSequence mask(final CharSequence text) {
        CharSequence result = text;

        // The length check counts the raw text, separators included, so text shorter than 7
        // characters comes back unchanged, not even upper-cased.
        if (text == null) {
            result = null;
        } else
            if (text.length() >= 7) {
                // Upper-case first so that lowercase letters survive the unmask
                String plate = unmask(text.toString().toUpperCase()).toString();
                // The dash goes after the third kept character: abc1234 becomes ABC1234 and then
                // ABC-1234.
                plate = plate.substring(0, 3) + "-" + plate.substring(3);
                result = plate;
            }

        return result;
    }

    @Override
    protected CharSequence unmask(final CharSequence text) {

        String result = null;

        if (text == null) {
            result = null;
        } else {
            // Keeps only A-Z and digits, upper-casing first so lowercase letters are kept.
            String string = text.toString().toUpperCase();
            String possibilities =
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Set<Character> charsToKeep = new HashSet<>();
            for (char number : possibilities.toCharArray()) {
                charsToKeep.add(number);
            }

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < string.length(); i++) {
                if (charsToKeep.contains(string.charAt(i))) {
                    builder.append(string.charAt(i));
                }
            }

            result = builder.toString();
        }

        return result;
    }
}
