package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getLeftMenus; its fields come with the screens that use it.
 */
public class MenuResponse {
}
