package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.loadMoreComment; its fields come with the screens that use it.
 */
public class CommentMinResponse {
}
