package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getOtherUserAccount; its fields come with the screens that use it.
 */
public class UserAccountRequest {
}
