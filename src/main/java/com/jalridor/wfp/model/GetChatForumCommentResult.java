/*
 * Result holding comments, a message and a boxed success flag. Iterating chatList while it is
 * still null throws NullPointerException.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class GetChatForumCommentResult {
	public ArrayList<Comment> chatList;
	public String message;
	public Boolean isSuccess;

	public static class Comment{
		public String dateTime;
		public String id;
		public String message;
		public String userIcon;
		public String userid;
		public String username;
	}

}
