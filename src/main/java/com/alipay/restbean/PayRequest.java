package com.alipay.restbean;

/**
 * JSON body of WPService.getPayResponseResult; its fields come with the screens that use it.
 */
public class PayRequest {
}
