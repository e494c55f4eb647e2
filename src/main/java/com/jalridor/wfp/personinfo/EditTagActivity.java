/*
 * Edits the current user's keyword tags and sends the changes to the server. putTagItems turns
 * each Tag in the static tags list into a button in flowLayout, and tapping a button flips its
 * isSel state. The add button creates a new selected Tag with no keywordtagid and puts it at the
 * front of the list. On save, putTagToFinalyArray turns the list into a TagsSetObjectRequest of
 * captions to add and ids to remove, and tagsSetObject posts it through Retrofit. A successful
 * reply calls the static doneListener and closes the screen.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.custom.FlowLayout;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.model.BaseResult;
import com.jalridor.wfp.model.TagsGetResult.Tag;
import com.jalridor.wfp.model.TagsSetObjectRequest;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditTagActivity extends Activity implements OnClickListener {
	/**
	 * The list is shared through a static field and must be set before onCreate, because
	 * putTagItems iterates over it directly.
	 */
	public static ArrayList<Tag> tags;
	private LinearLayout back_actionBar, title_linner;
	private GridView gridView;
	private Button btn_add;
	private EditText editText1, et_text;
	private ImageView iv_mark;
	private TagArrayAdapter tagArrayAdapter;
	private String text;

	/**
	 * Keyed by exact trimmed caption; the add button uses it to reject a caption that is already
	 * shown or was already added.
	 */
	private HashMap<String, Tag> hm_tags = new HashMap<String, Tag>();
	/**
	 * Holds only the tags created on this screen, so back() can take them out of the shared static
	 * list.
	 */
	private ArrayList<Tag> addTags = new ArrayList<Tag>();

	private FlowLayout flowLayout;
	private View tagView;
	private Button tagButton;

	// 用户信息
	private String sessionId, endpoint, id_user;
	private SessionManager session;
	Uri uri;
	private String picPath, docId;

	public static DoneListener doneListener;

	private WPService restService;
	private TagsSetObjectRequest tagsSetObjectRequest;
	/**
	 * Holds the head of the tags list as of the last putTagItems call, or the newest added tag;
	 * new tags are inserted at its index.
	 */
	private Tag firstTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// 获取当前用户
		session = new SessionManager(getApplicationContext());
		// "Domain" becomes the Retrofit endpoint, and SessionId goes with every request.
		endpoint = session.getUserDetails().get(
				"Domain");
		sessionId = session.getUserDetails().get(
				"SessionId");
		id_user = session.getUserDetails().get(
				"IdUser");

		// A RestAdapter that logs no requests or responses
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		// Create a WPService instance.
		restService = restAdapter.create(WPService.class);
		// 保存标签集合对象
		tagsSetObjectRequest = new TagsSetObjectRequest();
		// This first request only covers the time before a save; putTagToFinalyArray replaces it
		// with a fresh object each time.
		tagsSetObjectRequest.userid = id_user;

		Intent intent = getIntent();

		text = intent.getStringExtra("text");
		String actionBarTitle = intent.getStringExtra("actionBarTitle");

		// actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);

		if (actionBarTitle != null && actionBarTitle.trim().length() > 0) {
			title.setText(actionBarTitle);
		} else {
			title.setText("");
		}

		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				}
			}
		});

		((TextView) actionBar.getCustomView().findViewById(R.id.textView_title11)).setText("保存");

		/**
		 * 保存标签
		 */
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.title_linner);
		title_linner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request must be rebuilt before it is sent, because the field passed on the
				// next line is the one this call replaces.
				putTagToFinalyArray();
				 tagsSetObject(tagsSetObjectRequest);
			}
		});

		et_text = (EditText) findViewById(R.id.et_text);
		et_text.setText(text);
		gridView = (GridView) findViewById(R.id.gridView);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(tagOperListener);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		// Records each caption in hm_tags while building the views, so duplicate checks work from
		// the start.
		putTagItems(tags);

	}

	/**
	 * 存放上提交的新添加的标签和本身要删除的标签ID
	 */
	private void putTagToFinalyArray() {
		// 保存标签结果对象
		tagsSetObjectRequest = new TagsSetObjectRequest();
		tagsSetObjectRequest.userid = id_user;
		// 整理出新添加的标签和本身要删除的标签
		for (Tag tag : tags) {
			// Example: A (id "1", selected), B (id "2", deselected) and a new C (no id, selected)
			// give add ["C"] and remove ["2"]. Hidden isSpec tags count as kept.
			if (tag.isSel || tag.isSpec) {// true = 最新的标签和没动过的标签
				if (tag.keywordtagid == null) {// 为null时则为新添加的标签
					tagsSetObjectRequest.add_keywordcaptions
							.add(tag.keywordcaption);
				}
			} else {
				// A deselected tag with no id was never saved, so it is dropped instead of being
				// removed.
				if (tag.keywordtagid != null) {
					tagsSetObjectRequest.remove_keywordtagids
							.add(tag.keywordtagid);
				}
			}
		}
	}

	/**
	 * 添加一个新标签
	 */
	OnClickListener tagOperListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TheTag theTag = null;
			switch (v.getId()) {
			// 点添加标签按钮
			case R.id.btn_add:
				text = et_text.getText().toString().trim();
				// A caption that is empty after trimming is ignored without a message.
				if (text != null && text.length() > 0) {
					if (hm_tags.get(text) == null) {
						et_text.setText("");
						// 动态加载标签
						tagView = View.inflate(EditTagActivity.this,
								R.layout.listview_personinfo_gridviewitem,
								null);
						tagButton = (Button) tagView
								.findViewById(R.id.tag_button);
						tagButton.setText(text);

						tagButton.setBackgroundResource(R.drawable.tag_select);;
						Tag tag = new Tag();
						tag.isSel = true;
						tag.keywordcaption = text;
						addTags.add(tag);
						hm_tags.put(text, tag);
						// All views are cleared and the new tag is added first, so the putTagItems
						// call that follows re-adds the old tags after it and the new one shows at
						// the front.
						flowLayout.removeAllViews();
						theTag = new TheTag(tag, tagView);
						tagButton.setTag(theTag);
						tagButton.setOnClickListener(tagOperListener);
						flowLayout.addView(tagView);

						// 把新添加的标签也插入到tags 的最前面
						putTagItems(tags);
						// putTagItems has just set firstTag to the list's head, so indexOf returns
						// 0 and the new tag goes to the front. Only a first add to a list that was
						// empty from the start sees null and appends.
						if (firstTag != null) {
							tags.add(tags.indexOf(firstTag), tag);
						} else {
							tags.add(tag);
						}
						firstTag = tag;

					} else {
						Toast.makeText(EditTagActivity.this, "此标签名称已存在", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// 点标签按钮
			case R.id.tag_button:
				// Each tag button carries its Tag and inflated view, so the toggle changes the
				// shared Tag object and its own mark icon.
				theTag = (TheTag) v.getTag();
				View tagView = theTag.view;
				iv_mark = (ImageView) tagView.findViewById(R.id.iv_mark);

				Tag tag = theTag.tag;
				// Flipping isSel here is what putTagToFinalyArray later reads to decide between
				// keeping and removing.
				if (tag.isSel) {
					tag.isSel = false;
					v.setBackgroundResource(R.drawable.tag_normal);
					iv_mark.setVisibility(View.INVISIBLE);

					String caption = tag.keywordcaption;
					String id = tag.keywordtagid;
				}
				// 非选中状态
				else {
					tag.isSel = true;
					v.setBackgroundResource(R.drawable.tag_select);
					iv_mark.setVisibility(View.VISIBLE);

					String caption = tag.keywordcaption;
					String id = tag.keywordtagid;
				}
				// 更新标签背景
				tagView.invalidate();
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches the activity itself.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		// False is returned for every key, including back after back(0) has finished the screen.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_search:
			back(0);
			break;
		}
	}

	/**
	 * The request is rebuilt but never sent. Only the tags added on this screen are removed from
	 * the shared list; isSel changes to existing tags stay on those shared objects.
	 */
	public void back(int flag) {
		putTagToFinalyArray();
		tags.removeAll(addTags);
		finish();
	}

	/**
	 * 动态创建标签
	 * 
	 * @param al
	 */
	private void putTagItems(ArrayList<Tag> al) {
		int i = 0;
		for (Tag tag : al) {
			if (i == 0) {
				firstTag = tag;
			}

			// 动态加载标签
			tagView = View
					.inflate(this, R.layout.listview_personinfo_gridviewitem,
							null);
			tagButton = (Button) tagView.findViewById(R.id.tag_button);
			tagButton.setText(tag.keywordcaption);

			tagButton.setBackgroundResource(R.drawable.tag_select);

			iv_mark = (ImageView) tagView.findViewById(R.id.iv_mark);
			if (tag.isSpec) {
				tagView.setVisibility(View.GONE);
			}
			if (!tag.isSel) {
				// 非选中状态
				tagButton.setBackgroundResource(R.drawable.tag_normal);
				iv_mark.setVisibility(View.INVISIBLE);
			} else {// 选中状态
				tagButton.setBackgroundResource(R.drawable.tag_select);
				iv_mark.setVisibility(View.VISIBLE);
			}
			// 放入一个hashmap 中，以便添加标签时候验证用
			hm_tags.put(tag.keywordcaption, tag);
			TheTag theTag = new TheTag(tag, tagView);
			tagButton.setTag(theTag);
			tagButton.setOnClickListener(tagOperListener);
			flowLayout.addView(tagView);
			i += 1;
		}
	}

	/**
	 * 组装好listView项目
	 * 
	 * @param al
	 */
	private void makeTagListItems(ArrayList<Tag> al) {
		// Binds the given list to the grid through a TagArrayAdapter marked for this screen, and
		// makes that list the shared static tags.
		tagArrayAdapter = new TagArrayAdapter(this, al);
		tagArrayAdapter.isEditTagActivity = true;
		gridView.setAdapter(tagArrayAdapter);
		tags = al;
		tagArrayAdapter.notifyDataSetChanged();
	}

	/*
	 * Implementing Rest API on retrofit.
	 */

	public void tagsSetObject(TagsSetObjectRequest tagsSetObjectRequest2) {
		System.out.println("发出Rest请求");
		restService.tagsSetObject(sessionId, tagsSetObjectRequest2,
				new Callback<BaseResult>() {

					@Override
					public void success(BaseResult tagsSetResult, Response response) {
						if (tagsSetResult != null) {
							if (tagsSetResult.isSuccess) {
								doneListener.jobDone();
								finish();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

}
