package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getTabs; its fields come with the screens that use it.
 */
public class TabResponse {
}
