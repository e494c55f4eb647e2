package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getMembersFromChatGroup; its fields come with the screens that use it.
 */
public class MembersFromChatGroupRequest {
}
