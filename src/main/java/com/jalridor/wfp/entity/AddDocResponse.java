package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.addDoc; its fields come with the screens that use it.
 */
public class AddDocResponse {
}
