package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.deleteContact; its fields come with the screens that use it.
 */
public class DelContactResponse {
}
