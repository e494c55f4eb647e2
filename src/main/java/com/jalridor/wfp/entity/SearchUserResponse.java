package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.searchUserByParam; its fields come with the screens that use it.
 */
public class SearchUserResponse {
}
