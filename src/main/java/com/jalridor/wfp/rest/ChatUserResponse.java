package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getChatUsers; its fields come with the screens that use it.
 */
public class ChatUserResponse {
}
