/*
 * Keeps the resultStatus and result entries of that map in fields fixed at construction; a key the
 * map lacks leaves its getter returning null.
 */
package com.melvetia.pay;

import java.util.Map;

/** The result map of Alipay's PayTask.payV2. */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
