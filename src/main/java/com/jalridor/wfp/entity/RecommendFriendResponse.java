package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getRecommendFriend; its fields come with the screens that use it.
 */
public class RecommendFriendResponse {
}
