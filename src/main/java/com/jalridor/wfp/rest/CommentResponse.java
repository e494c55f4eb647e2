package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.uploadComment; its fields come with the screens that use it.
 */
public class CommentResponse {
}
