package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getUnreadMsgCount; its fields come with the screens that use it.
 */
public class UnreadMsgCountResponse {
}
