package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.searchUsersByContacts; its fields come with the screens that use it.
 */
public class UsersByContactsResponse {
}
