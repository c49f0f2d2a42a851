/*
 * Splits a raw payment result string on semicolons and fills status, result and memo from parts
 * shaped like key={value}. Parts matching no key are ignored.
 */
package com.bravovan.bravovan.alipay;

import android.text.TextUtils;

/**
 * 支付结果，解析 resultStatus={9000};result={...};memo={...} 形式的文本。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            // Null or empty input leaves all three fields null.
            return;
        }
        String[] parts = rawResult.split(";");
        for (String part : parts) {
            // "resultStatus" also starts with "result", so this test must come first or the status
            // part would be stored as result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // The value runs to the last closing brace in the part; for "resultStatus={9000}" the
        // prefix ends at index 14 and the last brace is at 18, giving "9000".
        int end = content.lastIndexOf("}");
        // A missing prefix or no closing brace after it gives ""; "memo={}" passes the check and
        // also yields "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    @Override
    public String toString() {
        // Fields never set print as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
