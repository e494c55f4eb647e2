package com.jalridor.wfp.model;

/**
 * JSON body of WPService.getNewsFeedList; its fields come with the screens that use it.
 */
public class GetNewsFeedListRequest {
}
