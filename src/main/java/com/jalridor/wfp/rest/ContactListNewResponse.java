package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getContactList; its fields come with the screens that use it.
 */
public class ContactListNewResponse {
}
