package com.jalridor.wfp.fragment;

import android.content.Context;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.register.TitlePopup;

import java.util.HashMap;

/**
 * The "more" menu of the shop page's title bar: 首页 loads the start page, 信息 the shop's messages
 * page, 分享 shares, 购物车 opens the cart, each through the page's own methods. The type is the
 * bar's kind (2 channel, 3 goods, 4 stores, 5 search).
 */
public class WebViewWeiYingGouTitlePopup extends TitlePopup {
	/**
	 * Must be set before any item is tapped, since onItemClick reaches the page and its activity
	 * through it.
	 */
	public WeiYingGouFragment weiYingGouFragment;

	public WebViewWeiYingGouTitlePopup(Context context, int width, int height, int type) {
		super(context, width, height, type);
	}

	@Override
	protected void onItemClick(int index) {
		// Items are matched by their title text below, so a title renamed in the menu loses its
		// action without notice.
		String title = mActionItems.get(index).mTitle.toString();
		HashMap<String, String> user = new SessionManager(weiYingGouFragment.getActivity().getApplicationContext())
				.getUserDetails();
		String domain = user.get("Domain");
		try {
			if (title.equals("首页")) {
				// Unlike the assist page, 首页 here opens the session's firstPageUrl.
				weiYingGouFragment.handleUrl(WeiYingGouFragment.video_webview, user.get("firstPageUrl"), user.get("SessionId"));
			} else if (title.equals("信息")) {
				// Keeps Domain up to and including "/bjmovie01/" and appends the messages path,
				// e.g. "a/bjmovie01/b" gives "a/bjmovie01/estores/Home/Message".
				weiYingGouFragment.handleUrl(WeiYingGouFragment.video_webview, domain.substring(0, domain.indexOf("/bjmovie01/")
						+ "/bjmovie01/".length()) + "estores/Home/Message", user.get("SessionId"));
			} else if (title.equals("分享")) {
				weiYingGouFragment.showShare();
			} else if (title.equals("购物车")) {
				weiYingGouFragment.gotoCart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
