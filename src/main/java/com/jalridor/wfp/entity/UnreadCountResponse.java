package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getUnRead_all_count; its fields come with the screens that use it.
 */
public class UnreadCountResponse {
}
