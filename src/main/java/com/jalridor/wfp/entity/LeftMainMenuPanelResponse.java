package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getMainMenuPanel; its fields come with the screens that use it.
 */
public class LeftMainMenuPanelResponse {
}
