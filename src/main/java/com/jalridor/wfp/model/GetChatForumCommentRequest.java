/*
 * Request pairing a docId with a forumnotetypeid, both plain strings.
 */
package com.jalridor.wfp.model;

/**
 * GetChatForumCommentRequest
 *
 */
public class GetChatForumCommentRequest {
	public String docId; // Text
	public String forumnotetypeid; // Text

}
