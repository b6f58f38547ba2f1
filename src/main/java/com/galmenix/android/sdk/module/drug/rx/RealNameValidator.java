/*
 * Validates identity card numbers by format and a weighted check character.
 */
package com.galmenix.android.sdk.module.drug.rx;

public class RealNameValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    /** An 18-character resident identity card number whose last character checks the other 17. */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        // The weighted sum of the first 17 digits, mod 11, picks the expected character from
        // CHECKS. For example, a sum of 200 gives 200 % 11 = 2, so the last character must be X,
        // and a lowercase x also passes.
        return Character.toUpperCase(idCard.charAt(17)) == CHECKS.charAt(sum % 11);
    }
}
