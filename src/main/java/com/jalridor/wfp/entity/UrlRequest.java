package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getStrtourl: asks for the shop's and the assist page's start URLs (no fields).
 */
public class UrlRequest {
}
