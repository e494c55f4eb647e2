package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getStoresCustomChatForum; its fields come with the screens that use it.
 */
public class ChatForumResponse {
}
