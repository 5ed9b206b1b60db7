/*
 * Checks CPF (11 digits) and CNPJ (14 digits) numbers by recomputing the two trailing mod-11 check
 * digits and comparing the rebuilt string with the input; the second digit is computed over the
 * base plus the first, so the order of the two calls matters.
 */
package com.zaldarex.dimmi.utility;

public class BrazilianInfoValidator {

    private static final int[] weightCPF = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };
    private static final int[] weightCNPJ = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

    private static int getCheckDigit(String digits, int[] weight) {
        int sum = 0;
        for (int i = digits.length() - 1, digit; i >= 0; i--) {
            digit = Integer.parseInt(digits.substring(i, i + 1));
            // Weights are right-aligned, so nine CPF digits use 10..2 and ten use 11..2; a
            // non-digit character in the base makes parseInt throw.
            sum += weight[weight.length - digits.length() + i] * digit;
        }
        sum = 11 - sum % 11;
        // Remainders 0 and 1 give 11 and 10, and both map to 0; a sum % 11 of 3 gives 8.
        return sum > 9 ? 0 : sum;
    }

    public static boolean isBrazilianCPFValid(String cpf) {
        boolean valid = false;
        if (cpf != null && cpf.length() == 11) {
            Integer digit1 = getCheckDigit(cpf.substring(0, 9), weightCPF);
            Integer digit2 = getCheckDigit(cpf.substring(0, 9) + digit1, weightCPF);
            valid = cpf.equals(cpf.substring(0, 9) + digit1.toString() + digit2.toString());
        }
        return valid;
    }

    public static boolean isBrazilianCNPJValid(String cnpj) {
        boolean valid = false;
        if (cnpj != null && cnpj.length() == 14) {

            Integer digit1 = getCheckDigit(cnpj.substring(0, 12), weightCNPJ);
            Integer digit2 = getCheckDigit(cnpj.substring(0, 12) + digit1, weightCNPJ);
            valid = cnpj.equals(cnpj.substring(0, 12) + digit1.toString() + digit2.toString());
        }
        return valid;
    }
}
