package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addFriendRequest; its fields come with the screens that use it.
 */
public class FriendVerifyRequest {
}
