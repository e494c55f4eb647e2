package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addMembersToChatGroup; its fields come with the screens that use it.
 */
public class AddGroupResponse {
}
