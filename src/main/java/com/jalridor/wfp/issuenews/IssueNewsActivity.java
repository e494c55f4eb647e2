/*
 * Hosts the 发布动态 screen: the activity adds one PlaceholderFragment and sends the back key to it.
 * The fragment registers itself in static fields so the album and menu screens can call back into
 * it. It collects text, picture paths, place, visibility and remind ids; the pickers answer
 * through onActivityResult, and showChoices redraws the three summary rows. Publishing and keeping
 * a draft both go through saveIssueInfoToDb, which writes an IssueInfo with ORMLite's
 * createOrUpdate. finishSelf clears the shared static state before finishing.
 */
package com.jalridor.wfp.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.draft.DraftListActivity;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 发布动态: text, pictures, place, who may see it and friends to remind; publish or keep as a draft.
 */
public class IssueNewsActivity extends Activity {

	// the feed page, told to reload after a publish
	public static DoneListener listenerFragment;
	// the open draft box, refreshed when a draft is saved
	public static DraftListActivity draftListListener;
	// the draft opened from the draft box (extra from=DraftListActivity)
	public static IssueInfo draftIssueInfo;
	// the "我" page (setup.SetupFragment), whose draft count follows the drafts
	public static SetupFragment setupFragmentListener;
	// the friends picked to remind (RemindGroupActivity.CheckedImg), ending with the "default" cell
	public static ArrayList al_checkedImg;
	public static PlaceholderFragment placeholderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// Only on a first creation: after a restore the FragmentManager brings the fragment back
		// itself, and adding another would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never finishes directly; the fragment chooses between the keep-as-draft menu
			// and finishSelf, and returning true stops the default finish.
			placeholderFragment.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static class PlaceholderFragment extends Fragment implements View.OnClickListener {

		private Activity activity;
		private EditText et_content;
		private LinearLayout ll_pics;
		private TextView tv_position, tv_whoLook, tv_remind;
		private ArrayList<String> listImages = new ArrayList<String>();
		private String picsPath = "";
		private String postionText = "";
		private String whoLookString = "公开";
		private String whoLookValue = "5";
		private String remindBodysValue = "";
		private IssueInfo issueInfo;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			activity = getActivity();
			// Both statics point here so ShowAlbumActivity and IssueNewListMenuActivity reach this
			// live fragment; each new fragment replaces the previous one.
			placeholderFragment = this;
			IssueNewListMenuActivity.placeholderFragment = this;
			View rootView = inflater.inflate(R.layout.fragment_issuenews, container, false);
			ActionBar actionBar = activity.getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_common3);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.textView_title)).setText("发布动态");
			bar.findViewById(R.id.back_actionBar).setOnClickListener(this);
			bar.findViewById(R.id.title_linner).setOnClickListener(this);
			et_content = (EditText) rootView.findViewById(R.id.et_content);
			ll_pics = (LinearLayout) rootView.findViewById(R.id.ll_pics);
			tv_position = (TextView) rootView.findViewById(R.id.tv_position);
			tv_whoLook = (TextView) rootView.findViewById(R.id.tv_whoLook);
			tv_remind = (TextView) rootView.findViewById(R.id.tv_remind);
			rootView.findViewById(R.id.iv_addPic).setOnClickListener(this);
			rootView.findViewById(R.id.ll_position).setOnClickListener(this);
			rootView.findViewById(R.id.ll_whoLook).setOnClickListener(this);
			rootView.findViewById(R.id.ll_remind).setOnClickListener(this);
			// A draft is restored only when the extra says it came from the draft box and the
			// static draft is set; either one alone leaves a blank post. Keeping issueInfo makes
			// later saves update that row instead of adding one.
			if ("DraftListActivity".equals(activity.getIntent().getStringExtra("from")) && draftIssueInfo != null) {
				issueInfo = draftIssueInfo;
				et_content.setText(issueInfo.getEnterText());
				// Paths are stored comma-joined; splitting an empty string gives one empty
				// element, which the length check skips, so a draft without pictures adds none.
				for (String path : issueInfo.getPicsPath().split(",")) {
					if (path.length() > 0) {
						addRowToCursorAtPhoto(path);
					}
				}
				postionText = issueInfo.getPostionText();
				whoLookValue = issueInfo.getWhoLookValue();
				// The label is rebuilt from the stored code: "4" gives 部分可见, "2" gives 私密, and any
				// other code falls back to 公开.
				whoLookString = whoLookValue.equals("2") ? "私密" : whoLookValue.equals("4") ? "部分可见" : "公开";
				remindBodysValue = issueInfo.getRemindBodysValue();
			}
			showChoices();
			return rootView;
		}

		private void showChoices() {
			tv_position.setText(postionText.length() > 0 ? postionText : "所在位置");
			tv_whoLook.setText(whoLookString);
			// The count is the number of comma-separated ids, e.g. "12,7,30" shows 提醒谁看 (3); an
			// empty value shows the plain label.
			tv_remind.setText(remindBodysValue.length() > 0 ? "提醒谁看 (" + remindBodysValue.split(",").length + ")" : "提醒谁看");
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				back();
				break;
			case R.id.title_linner:
				send();
				break;
			case R.id.iv_addPic:
				startActivity(new Intent(activity, IssueNewsGroupPhotoActivity.class));
				break;
			case R.id.ll_position:
				startActivityForResult(new Intent(activity, DianpingPositionListActivity.class), SELECT_POSITION);
				break;
			case R.id.ll_whoLook:
				startActivityForResult(new Intent(activity, WhoLookActivity.class).putExtra("text", whoLookString), SELECT_WHOLOOK);
				break;
			case R.id.ll_remind:
				// the picker keeps its picked ids in ids1 and its strip in al_checkedImg between openings
				if (al_checkedImg == null) {
					// Only a fresh post resets the picked ids; once a strip is kept, the picker
					// reopens with the earlier choice.
					IssueNewsGridViewAdapter.ids1 = new ArrayList<String>();
				}
				startActivityForResult(new Intent(activity, RemindGroupActivity.class).putExtra("from", "issuenews_remind"), SELECT_REMIND);
				break;
			}
		}

		private static final int SELECT_WHOLOOK = 10;
		private static final int SELECT_POSITION = 11;
		private static final int SELECT_REMIND = 12;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode != Activity.RESULT_OK || data == null) {
				return;
			}
			String text = data.getStringExtra("result");
			if (requestCode == SELECT_WHOLOOK) {
				// 公开 / 私密 / 部分可见 are kept as "5" / "2" / "4"
				whoLookString = text;
				whoLookValue = text.equals("私密") ? "2" : text.equals("部分可见") ? "4" : "5";
			} else if (requestCode == SELECT_POSITION) {
				// 不显示位置 clears the place, so showChoices falls back to the 所在位置 prompt.
				postionText = text.equals("不显示位置") ? "" : text;
			} else if (requestCode == SELECT_REMIND) {
				// Reads the picker's own statics: the strip is kept for the next opening, and the
				// ids become a comma-joined string such as "12,7".
				al_checkedImg = RemindGroupActivity.checkedList;
				remindBodysValue = TextUtils.join(",", RemindGroupActivity.getCheckedId());
			}
			showChoices();
		}

		/** Leaving: with something written, ask whether to keep it as a draft. */
		void back() {
			// Only non-blank text or at least one picture counts as content; text of whitespace
			// alone finishes without asking.
			if (et_content.getText().toString().trim().length() > 0 || listImages.size() > 0) {
				startActivity(new Intent(activity, IssueNewListMenuActivity.class));
			} else {
				finishSelf();
			}
		}

		private void send() {
			if (et_content.getText().toString().trim().length() == 0 && listImages.size() == 0) {
				Toast.makeText(activity, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Kept as a draft and sent through the draft box's resend chain; a post that does not
			// go out stays in the draft box.
			addImgPathToList();
			// picsPath has just been rebuilt from listImages; saving before that would store the
			// paths of an earlier save, or none.
			saveIssueInfoToDb();
			// issueInfo was set by the save above, so its id names the row to send.
			startActivity(new Intent(activity, DraftListActivity.class).putExtra("send", issueInfo.getId()));
			finishSelf();
		}

		/** A picture taken or picked: shown in the row of pictures. */
		public void addRowToCursorAtPhoto(String path) {
			listImages.add(path);
			ImageView iv = new ImageView(activity);
			int px = AndroidMethod.dip2px(activity, 64f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
			lp.rightMargin = AndroidMethod.dip2px(activity, 4f);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Inserted before the last child, so whatever ends ll_pics stays at the end; e.g. with
			// 3 children the new picture goes in at index 2.
			ll_pics.addView(iv, ll_pics.getChildCount() - 1, lp);
			Picasso.with(activity).load(new File(path)).placeholder(R.drawable.contact_picture_placeholder).into(iv);
		}

		/** The pictures' paths, comma-joined, as a draft keeps them. */
		public void addImgPathToList() {
			StringBuilder s = new StringBuilder();
			for (String path : listImages) {
				s.append(s.length() > 0 ? "," : "").append(path);
			}
			picsPath = s.toString();
		}

		/** Keeps what is written as a draft (a new one, or the draft it was opened from). */
		public void saveIssueInfoToDb() {
			SessionManager session = new SessionManager(activity.getApplicationContext());
			// Reusing issueInfo, whether from the draft box or a previous save, makes
			// createOrUpdate overwrite that row rather than add another draft.
			IssueInfo info = issueInfo != null ? issueInfo : new IssueInfo();
			info.setEnterText(et_content.getText().toString().trim());
			info.setPicsPath(picsPath);
			info.setWhoLookValue(whoLookValue);
			info.setRemindBodysValue(remindBodysValue);
			info.setPostionText(postionText);
			info.setIdUser(session.getUserDetails().get("IdUser"));
			info.setDateTime(AndroidMethod.getCurrentTime());
			try {
				DatabaseHelperIssueInfo.getDatabaseHelper(activity).getStudentDao().createOrUpdate(info);
				// Counted only for a new row, so saving the same post twice raises the unread
				// count once.
				if (issueInfo == null) {
					// a new draft is unread until the draft box is opened
					DraftListActivity.noReadDraftNum++;
					session.setNoReadDraftNumToSession(String.valueOf(DraftListActivity.noReadDraftNum));
				}
				issueInfo = info;
				// Null when no 我 page has registered; then only the stored count changes.
				if (setupFragmentListener != null) {
					setupFragmentListener.refreshDraftNumView();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		public void finishSelf() {
			// Clears the statics shared with the draft box and the remind picker, so the next
			// opening of this screen starts without this post's draft or strip.
			draftIssueInfo = null;
			al_checkedImg = null;
			activity.finish();
		}
	}
}
