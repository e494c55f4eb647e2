package com.alipay.restbean;

/**
 * JSON body of WPService.getPayResponseResult: an order and what the pay service answered
 * (pay_status "1" paid, "0" not paid).
 */
public class PayRequest {
	public String ordersn;
	/**
	 * "1" or "0", as PayActivity.pay maps the pay service's answer.
	 */
	public String pay_status;
}
