package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.deleteMembersFromChatGroup; its fields come with the screens that use it.
 */
public class DeleteMembersResponse {
}
