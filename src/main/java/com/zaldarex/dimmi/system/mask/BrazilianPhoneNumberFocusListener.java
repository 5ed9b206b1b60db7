/*
 * Shows a Brazilian phone number as (AA) NNNN-NNNN, or (AA) NNNNN-NNNN for longer numbers, while
 * its field is unfocused, and as digits only while it is focused.
 */
package com.zaldarex.dimmi.system.mask;

import java.util.HashSet;
import java.util.Set;

public class BrazilianPhoneNumberFocusListener extends MaskFocusListener {

    @Override
    protected CharSequence mask(final CharSequence text) {
        CharSequence result;

        // Text shorter than 10 characters, counted before unmasking, is returned as it is.
        if (text == null ||
                text.length() < 10) {
            result = text;
        } else {
            String phoneStr = unmask(text).toString();

            // A leading zero is dropped before the two-digit area code is taken.
            if (phoneStr.charAt(0) == '0') {
                phoneStr = phoneStr.substring(1, phoneStr.length());
            }

            StringBuilder builder = new StringBuilder();
            // More than 10 digits puts five digits before the dash, otherwise four: 1134567890
            // gives (11) 3456-7890, and 011987654321 loses its zero and gives (11) 98765-4321.
            builder.append("(")
                    .append(phoneStr.substring(0, 2))
                    .append(") ");
            //if it's a mobile phone, it has an extra digit
            builder.append(phoneStr.substring(2, phoneStr.length() > 10 ? 7 : 6))
                    .append("-")
                    .append(phoneStr.substring(phoneStr.length() > 10 ? 7 : 6, phoneStr.length()));
            result = builder.toString();
        }

        return result;
    }

    @Override
    protected CharSequence unmask(final CharSequence text) {
        String result;

        if (text == null) {
            result = null;
        } else {
            // Keeps only ASCII digits; null stays null.
            char[] numbers = new char[]{
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
            };
            Set<Character> charsToKeep = new HashSet<>();
            for (Character number : numbers) {
                charsToKeep.add(number);
            }

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < text.length(); i++) {
                if (charsToKeep.contains(text.charAt(i))) {
                    builder.append(text.charAt(i));
                }
            }

            result = builder.toString();
        }

        return result;
    }
}
