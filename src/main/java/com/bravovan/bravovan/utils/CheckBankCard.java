/*
 * Validates a card number by the Luhn rule: getBankCardCheckCode computes the check digit expected
 * for the number minus its last digit, and checkBankCard accepts only when that digit equals the
 * actual last one; non-digit input yields 'N' and is rejected.
 */
package com.bravovan.bravovan.utils;

public class CheckBankCard {
    /**
     * 鉴权
     */
    public static boolean checkBankCard(String bankCard) {
        boolean bool = false;
        // Lengths outside 15 to 19 inclusive are rejected without computing any digit.
        if (bankCard.length() >= 15 && bankCard.length() <= 19) {
            char bit = getBankCardCheckCode(bankCard.substring(0, bankCard
                    .length() - 1));
            if (bit != 'N') {
                if (bankCard.charAt(bankCard.length() - 1) == bit) {
                    bool = true;
                }
            }
        }
        return bool;
    }

    public static char getBankCardCheckCode(String nonCheckCodeBankCard) {
        if (nonCheckCodeBankCard == null
                || nonCheckCodeBankCard.trim().length() == 0
                || !nonCheckCodeBankCard.matches("\\d+")) {
            // 如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeBankCard.trim().toCharArray();
        int luhmSum = 0;
        // Digits at even j, counted from the right, are doubled and their two digits summed; for
        // payload 7992739871 the sum is 67, so the result is 10 - 7 = '3'.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
