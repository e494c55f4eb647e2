package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getFriendRequestsGetCount; its fields come with the screens that use it.
 */
public class FriendCountResponse {
}
