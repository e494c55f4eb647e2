package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getStrtourl; its fields come with the screens that use it.
 */
public class UrlRequest {
}
