package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.setToChatGroup; its fields come with the screens that use it.
 */
public class MembersFromChatGroupResponse {
}
