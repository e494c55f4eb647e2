package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getChats; its fields come with the screens that use it.
 */
public class ChatRequest {
}
