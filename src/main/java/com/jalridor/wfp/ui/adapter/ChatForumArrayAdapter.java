/*
 * Builds one chat-forum list row per message. Other users' messages use the left layout and the
 * current user's use the right layout. Each row gets a name, avatar and time, then a body chosen
 * by MIME type: text with bracket-tag expressions and links, a picture from a local file or
 * through ImageLoader, or a voice clip with a playing animation. A single MediaPlayer and
 * AnimationDrawable are shared by every row, and voice_id records the last played message id, so
 * only one clip sounds at a time. Rows whose isSended is "0" offer resend or delete through the
 * ChatActivity's placeholder fragment, so the context must be a ChatActivity whenever such rows or
 * a progress_type of "1" appear.
 */
package com.jalridor.wfp.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.Expressions;
import com.jalridor.wfp.ImagePagerActivity;
import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CusTextView;
import com.jalridor.wfp.common.ExpressionUtil;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfpapk.R;
import com.xiawenquan.demo.image.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChatForumArrayAdapter extends ArrayAdapter<ChatForumInfo> {
	private static final String TAG = ChatForumArrayAdapter.class.getSimpleName();

	private ImageView imag;
	private String icon_apter;
	/**
	 * Avatar URL shown on every row that belongs to the current user, whatever the message's own
	 * user icon is.
	 */
	private String headIcon_adapter;
	/**
	 * Current user's id; getView compares each message's userid with it to pick the left or right
	 * layout and the voice bubble style.
	 */
	private String id_adapter;
	/**
	 * Passed unchanged to ImagePagerActivity as the "docId" extra when a sent picture is tapped.
	 */
	private String docId;
	/**
	 * Written by getView from changeMsg; it is the text that text rows display and the key of the
	 * CommonField.HashMap_font cache.
	 */
	private String msg_change;
	/**
	 * Id handed to the last successful playMusic call; local unsent clips pass null, so after one
	 * of them the next tap counts as a first play.
	 */
	private String voice_id;
	/**
	 * One player for the whole list, exposed through getmMediaPlayer; starting a clip on any row
	 * stops the one before it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private PopupWindow mPopupWindow;
	/**
	 * Animation of the voice icon tapped most recently; it is stopped and reset to frame 0 before
	 * another starts and when playback completes.
	 */
	private AnimationDrawable animationDrawable;
	Context ctx;
	private ImageLoader imageLoader;

	public ChatForumArrayAdapter(Context context, List<ChatForumInfo> docs,
			String icon, String headIcon, String id, String docId) {
		super(context, R.layout.chat_row, docs);
		this.icon_apter = icon;
		this.ctx = context;
		this.headIcon_adapter = headIcon;
		this.id_adapter = id;
		this.docId = docId;
		// Creates the loader that every avatar and sent picture in this adapter goes through.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public AnimationDrawable getAnimationDrawable() {
		return animationDrawable;
	}

	/**
	 * Inflates a new row on every call and does not use convertView, so all listeners and
	 * visibility are set from scratch for the item at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		final ChatForumInfo doc = getItem(position);
		final String id_user = doc.getUserid();
		if (!doc.getUserid().equals(id_adapter)) {
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_row, parent, false);
			TextView message_text1 = (TextView) row
					.findViewById(R.id.message_text1);
			String username = doc.getUsername();
			// Long names are cut to 7 characters plus "...": a 12-character name shows as its
			// first 7 characters and an ellipsis, 10 in all. Names of 10 or fewer pass unchanged.
			if (username != null && username.length() > 10) {
				username = username.substring(0, 7) + "...";
			}
			message_text1.setText(username);
			RoundImageView icon1 = (RoundImageView) row.findViewById(R.id.icon1);
			imageLoader.displayImage(doc.getUserIcon(), icon1);
			icon1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goBodyInfo(id_user);
				}

			});

		} else {
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_row_right, parent, false);
			TextView message_text2 = (TextView) row
					.findViewById(R.id.message_text2);
			String username = doc.getUsername();
			if (username != null && username.length() > 10) {
				username = username.substring(0, 7) + "...";
			}
			message_text2.setText(username);
			final ImageView failure_icon = (ImageView) row
					.findViewById(R.id.failure_icon);
			final ProgressBar refresh_progress = (ProgressBar) row
					.findViewById(R.id.refresh_progress);
			String progress_type = doc.getProgress_type();
			// Progress type "1" shows the spinner and hands it to the fragment's getProgress. The
			// cast fails unless ctx is a ChatActivity.
			if (progress_type != null && progress_type.equals("1")) {
				refresh_progress.setVisibility(View.VISIBLE);
				ChatActivity ca = (ChatActivity)ctx;
				ca.getPlaceholderFragment().getProgress(refresh_progress);
			}
			String fail_id = doc.getId();
			// The failure mark shows only for a message with no server id whose isSended is "0";
			// any message that has an id hides it.
			if (fail_id == null) {
				String isSended = doc.getIsSended();
				if (isSended != null && isSended.equals("0")) {
					failure_icon.setVisibility(View.VISIBLE);
				}
			} else {
				failure_icon.setVisibility(View.GONE);
			}
			RoundImageView icon2 = (RoundImageView) row
					.findViewById(R.id.icon2);
			imageLoader.displayImage(headIcon_adapter, icon2);
			icon2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goBodyInfo(id_user);
				}

			});
			String isSended = doc.getIsSended();

			// Unsent messages open a resend-or-delete dialog on click. Resend does nothing when
			// there is no network connection.
			if (isSended != null && isSended.equals("0")) {
				final ChatActivity ca = (ChatActivity)ctx;
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ctx).setTitle("温馨提示")
								.setMessage("重发还是删除？")
								.setPositiveButton("重发", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (AndroidMethod.isNetworkConnected(ctx)) {
											ca.getPlaceholderFragment().resetSendChatForumInfo(doc);
										}

									}

								}).setNegativeButton("删除",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												ca.getPlaceholderFragment().delChatForumInfo(doc);
											}
										}).show();

						// The spinner appears as soon as the dialog opens, before either button is
						// chosen.
						refresh_progress.setVisibility(View.VISIBLE);
						refresh_progress.invalidate();

					}
				});
			}

		}

		// These views exist in both layouts, so they are looked up after the side-specific branch.
		final ImageView icon = (ImageView) row.findViewById(R.id.icon);
		final FrameLayout icon_img = (FrameLayout) row
				.findViewById(R.id.icon_img);
		ImageView iv_img = (ImageView) row.findViewById(R.id.iv_img);
		final CusTextView message_text = (CusTextView) row
				.findViewById(R.id.message_text);
		message_text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long click is passed to CusTextView's own handler; returning true consumes it so
				// no click follows.
				message_text.onLongClick();
				return true;
			}
		});
		TextView tv_time = (TextView) row.findViewById(R.id.tv_time);
		String mime = doc.getMime();
		String msg_wp = doc.getMessage();
		if (msg_wp != null) {
			msg_change = changeMsg(msg_wp);
		}
		// Tests the raw message, not the converted one, in this order: mobile number, email, http.
		// Only the first match acts, and other text does nothing.
		message_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AndroidMethod.isMobileNO(msg_wp)) {
					AndroidMethod.jumpPhone(ctx, msg_wp);
				} else if (AndroidMethod.checkEmail(msg_wp)) {
					sendEmail(msg_wp);
				} else if (AndroidMethod.checkHttp(msg_wp)) {
					goWeb(msg_wp);
				}
			}
		});
		// A null MIME type marks a plain text message.
		if (mime == null) {
			// Converted expression spans are cached by converted text and stored only after a
			// successful conversion, so repeated messages skip ExpressionUtil.
			SpannableString spanstr = CommonField.HashMap_font.get(msg_change);
			if (spanstr == null) {
				// Matches the codes f000 to f099 and f100 to f107.
				String zhengze = "f0[0-9]{2}|f10[0-7]";// 正则表达式，用来判断消息内是否有表情
				try {
					spanstr = ExpressionUtil.getExpressionString(ctx, msg_change,
							zhengze);
					msg_wp.contains("]");
					message_text.setText(spanstr);
					CommonField.HashMap_font.put(msg_change, spanstr);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} else {
				message_text.setText(spanstr);
			}
			// Runs on both fresh and cached spans, so web, email and phone links are added on
			// every bind.
			Linkify.addLinks(message_text, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

			icon.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
		} else {
			// PNG, JPEG and octet-stream are all treated as pictures in the frame; any other MIME
			// type shows the icon view instead.
			if (mime.equalsIgnoreCase("image/png")
					|| mime.equalsIgnoreCase("image/jpeg")
					|| mime.equalsIgnoreCase("application/octet-stream")) {
				icon_img.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
			} else {
				icon_img.setVisibility(View.GONE);
				icon.setVisibility(View.VISIBLE);
			}

			if (mime.equalsIgnoreCase("image/png")
					|| mime.equalsIgnoreCase("image/jpeg")
					|| mime.equalsIgnoreCase("application/octet-stream")) {
				String pic_isSended = doc.getIsSended();
				// The picture of an unsent message is read from the local path stored as its
				// message. Any exception leaves the image empty.
				if (pic_isSended != null && pic_isSended.equals("0")) {// 访问本地文件
					try {
						setPicFromSDUrl(doc, iv_img);
					} catch (Exception e) {
					}
				} else {
					String img = doc.getImg();
					imageLoader.displayImage(img, iv_img);
					icon_img
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// A new popup is built on each long click and replaces
									// mPopupWindow. The x offset centres it under the frame: with
									// a 300 px frame and a 100 px popup it is 150 - 50 = 100.
									initPopuptWindow(doc.getFile());
									mPopupWindow.showAsDropDown(icon_img,
											(icon_img.getWidth() / 2)
													- (mPopupWindow.getWidth() / 2),
											0);
									return true;
								}
							});
					icon_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx,
									ImagePagerActivity.class);
							intent.putExtra("chatId", doc.getId());
							intent.putExtra("docId", docId);
							ctx.startActivity(intent);
						}
					});
				}

			} else if (mime.equalsIgnoreCase("audio/mpeg")) {
				// Duration must be non-null. An empty string skips the label; otherwise it is
				// parsed as a long, converted by getSecond and followed by a double quote mark.
				if (doc.getDuration().length() > 0) {
					tv_time.setText(AndroidMethod.getSecond(Long
							.parseLong(doc.getDuration())) + "\"");
				}

				// Bubble background and idle icon follow the same left/right choice as the layout.
				if (!doc.getUserid().equals(id_adapter)) {
					Resources resources = getContext().getResources();
					Drawable btnDrawable = resources
							.getDrawable(R.drawable.pop_other_push);
					icon.setBackgroundDrawable(btnDrawable);
					icon.setImageResource(R.drawable.chatto_voice_playing_left);
				} else {
					Resources resources = getContext().getResources();
					Drawable btnDrawable = resources
							.getDrawable(R.drawable.pop_me_push);
					icon.setBackgroundDrawable(btnDrawable);
					icon.setImageResource(R.drawable.chatto_voice_playing);
				}
				icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The animated drawable replaces the idle image, so the cast below depends
						// on these resources being animation lists.
						if (!doc.getUserid().equals(id_adapter)) {
							icon.setImageResource(R.drawable.animation_voice_left);
						} else {
							icon.setImageResource(R.drawable.animation_voice_right);
						}
						if (animationDrawable != null) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
						animationDrawable = (AnimationDrawable) icon
								.getDrawable();
						animationDrawable.start();
						String pic_isSended = doc.getIsSended();
						// For an unsent clip the message holds the local file path, and a tap
						// toggles it: play when idle, otherwise stop. The return keeps the
						// server-file logic below from running.
						if (pic_isSended != null && pic_isSended.equals("0")) {

							if (!mMediaPlayer.isPlaying()) {
								try {
									playMusic(doc.getMessage(), null);
								} catch (Exception e) {
								}						
							} else {
								mMediaPlayer.stop();
								animationDrawable.stop();
								animationDrawable.selectDrawable(0);
							}
							return;
						}

						// First tap plays and records the id. A second tap on the same id toggles:
						// if it is still playing it stops, resets and loads the file again without
						// preparing it, and playMusic resets it before the next play. A different
						// id goes straight to playMusic, which stops the current clip.
						if (voice_id == null) {
							voice_id = doc.getId();
							playMusic(doc.getFile(), doc.getId());
						} else if (voice_id.equals(doc.getId())) {
							if (!mMediaPlayer.isPlaying()) {
								playMusic(doc.getFile(), doc.getId());
							} else {
								mMediaPlayer.stop();
								mMediaPlayer.reset();
								try {
									mMediaPlayer.setDataSource(doc.getFile());
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								animationDrawable.stop();
								animationDrawable.selectDrawable(0);
							}
						} else {
							playMusic(doc.getFile(), doc.getId());
						}

					}
				});

			}
			// Picture and voice rows hide the text view; text rows keep it.
			message_text.setVisibility(View.GONE);
		}
		doc.getDateTime();

		TextView message_text_time = (TextView) row
				.findViewById(R.id.message_text_time);

		// The stored date-time string is shown as is.
		message_text_time.setText(doc.getDateTime());
		String isSended = doc.getIsSended();

		// setOnClickListener replaces any listener set above, so this dialog is the one unsent
		// rows on either side end up with.
		if (isSended != null && isSended.equals("0")) {
			final ChatActivity ca = (ChatActivity)ctx;
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ctx).setTitle("温馨提示")
							.setMessage("重发还是删除？")
							.setPositiveButton("重发", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (AndroidMethod.isNetworkConnected(ctx)) {
										
										ca.getPlaceholderFragment().resetSendChatForumInfo(doc);
									}

								}

							}).setNegativeButton("删除",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											ca.getPlaceholderFragment().delChatForumInfo(doc);
										}
									}).show();

				}
			});
		}

		return row;
	}

	private void setPicFromSDUrl(final ChatForumInfo doc, ImageView iv_img) {

		// Decodes the full file at the message path, then scales it to exactly 133 by 140 pixels
		// with independent factors. A 266 by 420 source gets 0.5 and about 0.333. A failed decode
		// returns null and throws at getWidth, which the caller's empty catch absorbs.
		Bitmap bitMap = BitmapFactory.decodeFile(doc.getMessage());

		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 设置想要的大小
		int newWidth = 133;
		int newHeight = 140;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);

		iv_img.setImageBitmap(bitMap);

	}

	private SpannableString getClickableSpan(final SpannableString span) {
		// Underlines and colours the whole span blue. It changes the span passed in and returns
		// that same object.
		span.setSpan(new UnderlineSpan(), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.BLUE), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	private String changeMsg(String msg_wp) {

		// Only text containing ']' can hold a bracket tag, so other messages are returned
		// untouched.
		if (msg_wp.contains("]")) {
			msg_wp = changeStr(msg_wp);

		}
		return msg_wp;
	}

	private String changeStr(String msg_wp) {
		// tempStr collects characters from the latest '[' onward, while finalStr collects the
		// whole message and receives the replacements.
		String tempStr = "";
		String finalStr = "";
		boolean beginflag = false;// 是否发现 [
		boolean endflag = false;// 是否发现 ]
		char[] chars = msg_wp.toCharArray();
		char ch;
		for (int i = 0; i < chars.length; i++) {
			ch = chars[i];
			if (ch == '[') {
				// A second '[' before any ']' restarts the candidate tag, so "[[x]" is tested as
				// "[x]".
				if (beginflag) {
					tempStr = "";// 如果前面已经找到了[而后面又出现了，则以最后面的[为起始位
				}
				if (!endflag) {
					beginflag = true;
					tempStr = "";
				} else {// 出现 ] 先于 [ 的情况
					beginflag = false;
				}
			}
			if (ch == ']') {
				// A ']' completes a tag only after a '['.
				if (beginflag) {// 在找到[的条件下才算找到了]
					endflag = true;
				} else {
					endflag = false;
				}

			}
			tempStr = tempStr + ch;
			finalStr = finalStr + ch;
			if (beginflag && endflag) {// 找到一个完整的标签
				// When the candidate, brackets included, is in expressionImgNames_chinese, every
				// occurrence already in finalStr is replaced by the entry at the same index in
				// expressionImgNames_fChinese. If "[x]" sits at index i, "hi[x]" becomes "hi" plus
				// that entry.
				if (arryContains(Expressions.expressionImgNames_chinese,
						tempStr)) {
					beginflag = false;
					endflag = false;

					int index = AndroidMethod.getIndex(
							Expressions.expressionImgNames_chinese, tempStr);
					tempStr = tempStr.replace("[", "").replace("]", "");
					// replaceAll takes a regular expression, so the brackets are escaped before
					// matching.
					tempStr = "\\[" + tempStr + "\\]";
					finalStr = finalStr.replaceAll(tempStr,
							Expressions.expressionImgNames_fChinese[index]);
				}
				tempStr = "";
			}
		}

		return finalStr;
	}

	public static boolean arryContains(String[] stringArray, String source) {

		// Exact, case-sensitive equality search over the whole array.
		List<String> tempList = Arrays.asList(stringArray);
		return tempList.contains(source);
	}

	private void initPopuptWindow(final String img) {
		View popupWindow = LayoutInflater.from(ctx).inflate(
				R.layout.popup_window, null);

		LinearLayout btnCopy = (LinearLayout) popupWindow
				.findViewById(R.id.btnCopy);

		// Only the second button is left visible; the first button and the divider are hidden.
		btnCopy.setVisibility(View.GONE);

		ImageView btn_line = (ImageView) popupWindow.findViewById(R.id.btn_line);
		btn_line.setVisibility(View.GONE);

		LinearLayout btnCopy1 = (LinearLayout) popupWindow
				.findViewById(R.id.btnCopy1);

		btnCopy1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismissPopupWindowInstance();
				Intent intent = new Intent();
				intent.setClass(ctx, ContactListActivity.class);
				// Sends the file path and an "img" marker to the contact list for forwarding.
				intent.putExtra("text_font", img);
				intent.putExtra("img", "img");
				ctx.startActivity(intent);

			}
		});
		// The popup is 50 dp wide and as tall as its content.
		mPopupWindow = new PopupWindow(popupWindow,
				dipTopx(ctx, 50f),
				LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for an outside touch to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	public static int dipTopx(Context ctx, float f) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 50 dp at density 1.5 gives 75 + 0.5, truncated to 75.
		return (int) (f * scale + 0.5f);
	}

	// 关闭弹出窗口
	private void dismissPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public static String getTime(String beginTimer) throws Exception {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting and re-parsing "now" drops milliseconds, so both dates have whole-second
		// precision.
		Date now = df.parse(df.format(new Date()));
		Date d1 = df.parse(beginTimer);

		long diff = now.getTime() - d1.getTime();
		// A month counts as 30 days. A gap of 90,061,000 ms gives day 1, hour 1, min 1 and s 1, so
		// the result is "1天前".
		long month = diff / (24 * 60 * 60 * 1000) / 30;
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - 24 * day);
		long min = ((diff / (60 * 1000)) - 24 * day * 60 - 60 * hour);
		long s = (diff / 1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * min);

		if (month > 0) {
			return month + "月前";
		} else if (month == 0 && day > 0) {
			return day + "天前";
		} else if (month == 0 && day == 0 && hour > 0) {
			return hour + "时前";
		} else if (month == 0 && day == 0 && hour == 0 && min > 0) {
			return min + "分钟前";
		} else if (month == 0 && day == 0 && hour == 0 && min == 0 && s > 0) {
			return "刚刚";
		}
		// Reached when the difference is zero or negative; an input that does not match the
		// pattern throws ParseException instead.
		return null;
	}

	private void playMusic(String name, String id) {
		try {
			// Reset returns the player to idle, so a new data source can be set whatever state it
			// was in.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(name);
			// prepare blocks until the source is ready, so start follows at once and voice_id is
			// recorded only when both succeed.
			mMediaPlayer.prepare(); // 进行缓冲
			mMediaPlayer.start(); // 开始播放
			voice_id = id;

			// Listeners are attached after start. On completion the shared animation is stopped
			// and rewound to its first frame.
			mMediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
					});
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							animationDrawable.start();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both avatars call this with the row's userid, including the current user's own rows.
	 */
	private void goBodyInfo(String id_user) {
		Intent intent = new Intent(ctx, BodyInfoActivity.class);
		intent.putExtra("id_user", id_user);
		ctx.startActivity(intent);
	}

	/**
	 * 发送邮件
	 * 
	 */
	private void sendEmail(String msg_wp) {
		// 直接发发送邮件动作
		Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
				+ msg_wp));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android版影视小助手");
		mailIntent.putExtra(Intent.EXTRA_TEXT,
				"你好，欢迎使用示例公司App,网址：http://downloads.example/aaa.apk");
		ctx.startActivity(Intent.createChooser(mailIntent, "请选择邮件发送软件"));
	}

	private void goWeb(String msg_wp) {

		// The message text is used as the URI unchanged; it reaches here only after checkHttp
		// accepts it.
		Uri uri = Uri.parse(msg_wp);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		ctx.startActivity(it);
	}
}
