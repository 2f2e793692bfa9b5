/*
 * Reads the resultStatus, result and memo entries of a payment-result map once, when the object is
 * built. A key missing from the map leaves its field null, and toString joins all three for
 * logging.
 */
package com.zenderel.util;

import java.util.Map;

/** The map that Alipay's PayTask.payV2 answers; resultStatus "9000" means paid. */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
