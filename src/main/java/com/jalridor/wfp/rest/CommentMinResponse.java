package com.jalridor.wfp.rest;

/**
 * Reply of WPService.loadMoreComment: the messages older than the asked minId, in
 * other.chatList like ChatForumResponse.
 */
public class CommentMinResponse extends ChatForumResponse {
}
