package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

/**
 * The string Alipay's PayTask.pay returns, split into its parts:
 * resultStatus={9000};memo={...};result={...}. resultStatus "9000" means paid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            }
        }
    }

    /**
     * The text between "key={" and the last "}" of one part.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix) + prefix.length();
        int end = content.lastIndexOf("}");
        if (end < start) {
            return "";
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
