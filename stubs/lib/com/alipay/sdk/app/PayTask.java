/*
 * Stand-in for the pay service's client (not served). It takes no money and answers "not paid"
 * (6001) to every order; only a test's own call to answerPaid(true) makes it answer "paid" (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Pays an order; returns the result status: "9000" paid, "6001" not paid. */
	public String pay(String orderInfo) {
		// A bare status here; the SDK answers resultStatus={…};memo={…};result={…}.
		return paid ? "9000" : "6001";
	}

	/** For tests only: what the next payments answer. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}
