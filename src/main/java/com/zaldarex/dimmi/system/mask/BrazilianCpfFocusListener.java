/*
 * Shows a CPF number as XXX.XXX.XXX-XX while its field is unfocused and as bare digits while it is
 * focused, through the mask and unmask hooks of MaskFocusListener.
 */
package com.zaldarex.dimmi.system.mask;

import java.util.HashSet;
import java.util.Set;

public class BrazilianCpfFocusListener extends MaskFocusListener {

    @Override
    protected CharSequence mask(final CharSequence text) {
        // XXX.XXX.XXX-XX
        CharSequence cpf = unmask(text);
        CharSequence result = cpf;

        if (cpf == null) {
            result = null;
        } else
            if (cpf.length() >= 11) {
                // Only 11 or more digits are punctuated: 12345678901 becomes 123.456.789-01,
                // digits past the eleventh follow the dash, and shorter input is returned as bare
                // digits.
                result = cpf.subSequence(0, 3) + "." +
                        cpf.subSequence(3, 6) + "." +
                        cpf.subSequence(6, 9) + "-" +
                        cpf.subSequence(9, cpf.length());
            }

        return result;
    }

    @Override
    protected CharSequence unmask(final CharSequence text) {

        String result = null;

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
