package com.jalridor.wfp.news;

import android.content.Context;

import com.jalridor.wfp.model.GetChatForumCommentResult;

import java.util.List;

/**
 * The list of who shared a post on its detail screen, in the same rows as the list of who liked it.
 */
public class NewsSimpleAdapter_share extends NewsSimpleAdapter_like {
	public NewsSimpleAdapter_share(Context applicationContext,
			List<GetChatForumCommentResult.Comment> al) {
		super(applicationContext, al);
	}

}
