/*
 * Screen for finding friends. On creation it reads the server domain and session id from
 * SessionManager, builds a Retrofit service for that domain, installs a custom action bar whose
 * back control closes the screen, and adds itself to the shared activity list in CommonField.
 * Tapping the search row forwards the typed keyword to AddFriendResultActivity, or shows a toast
 * if the box is empty. Tapping the recommend row opens RecommendFriendActivity. showShare sets up
 * a ShareSDK one-key share dialog with fixed text and site fields.
 */
package com.jalridor.wfp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalridor.wfp.addfriend.AddFriendResultActivity;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.RecommendFriendActivity;
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;

/**
 * 添加朋友的Activity
 */
public class AddFriendActivity extends Activity implements View.OnClickListener {
	private View rootView;
	LinearLayout search_linner;
	EditText tv_search;

	private WPService restService;
	private String endpoint;
	private SessionManager session;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 初始
		session = new SessionManager(getApplicationContext());
		// The endpoint comes from the session's "Domain" entry, so the session must already hold
		// it before this screen opens.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		search_linner = (LinearLayout) findViewById(R.id.search_linner);
		tv_search = (EditText) findViewById(R.id.tv_search);
		search_linner.setOnClickListener(this);
		findViewById(R.id.recommend_linner).setOnClickListener(this);

		// setCustomView must run before setActionBar, which looks up back_actionBar inside that
		// custom view.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		setActionBar(actionBar);

		// Registers this instance in the app-wide list kept by CommonField.
		CommonField.listActivity.add(this);

	}

	// 设置返回按钮
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_linner:
			// The text is not trimmed, so input made only of spaces passes the length check and is
			// sent as the keyword.
			String keyword= tv_search.getText().toString();
			if(keyword.length()>0){
				Intent intent = new Intent(this, AddFriendResultActivity.class);
				// The keyword travels under the extra key "keyword".
				intent.putExtra("keyword", keyword );
				startActivity(intent);
			}else{
				Toast.makeText(this, "输入的内容不能为空！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.recommend_linner:
			startActivity(new Intent(this, RecommendFriendActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Initializes ShareSDK before building the dialog, disables SSO during authorization, then
	 * opens the share UI on this activity.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher1,
				getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// text是分享文本
		oks.setText("分享文本");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}
}
