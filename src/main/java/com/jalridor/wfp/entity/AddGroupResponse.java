package com.jalridor.wfp.entity;

/**
 * Reply of WPService.addMembersToChatGroup; nothing of it is read.
 */
public class AddGroupResponse {
}
