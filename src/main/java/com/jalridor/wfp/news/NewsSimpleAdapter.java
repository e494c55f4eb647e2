/*
 * Renders ChatForumInfo messages as rows showing avatar, user name, time and text. Bracketed
 * expression names in the text are rewritten through Expressions' paired arrays and then turned
 * into image spans by ExpressionUtil. Built spans are cached in the static
 * CommonField.HashMap_font. Recycled rows reuse a ViewHolder kept in the view tag.
 */
package com.jalridor.wfp.news;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.wfp.Expressions;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ExpressionUtil;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsSimpleAdapter extends BaseAdapter {
	ArrayList<ChatForumInfo> al;
	private String msg_change;
	private Animation mAnimationRight;  
	private ViewFlipper flipper;
	private Context mycontext;
	public NewsSimpleAdapter(Context applicationContext,
			List<ChatForumInfo> al) {
		mycontext = applicationContext;
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException.
		this.al =(ArrayList<ChatForumInfo>) al;

	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the ChatForumInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  

		// A new row is inflated and its ViewHolder built only when no recycled view is offered.
		if (convertView == null) {  
			convertView = View.inflate(mycontext, R.layout.newslist_simple_item,  
					null);  
			holder = new ViewHolder(convertView);  
			convertView.setTag(holder);  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}  

		AndroidMethod.setPicToImageView(mycontext, holder.roundImage_head, al.get(position).getUserIcon());

		//获得聊天内容
		String msg_wp = al.get(position).getMessage();
		// msg_change is a field, so a null message leaves it holding whatever the previous getView
		// call produced.
		if (msg_wp!=null){
			// [xxx]用对应的替换

			msg_change = changeMsg(msg_wp);
		}

		//判断是否该内容是否已经设置了表情
		//如果已设置好则取HashMap里面的值，没有则重新设置
		SpannableString spanstr = CommonField.HashMap_font.get(msg_wp);
		// The lookup uses the raw text as key, but the put uses the rewritten text. A cache hit
		// therefore needs text that changeMsg left unchanged.
		if (spanstr==null) {
			// Matches the codes f000 to f099 and f100 to f107.
			String zhengze = "f0[0-9]{2}|f10[0-7]";
			try {
				SpannableString spannableString = ExpressionUtil.getExpressionString(
						mycontext, msg_change, zhengze);

				//测试代码
				if(msg_wp.contains("]")){
				}
				holder.textView_content.setText(spannableString);
				//更新hashtable中的值
				CommonField.HashMap_font.put(msg_change, spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			holder.textView_content.setText(spanstr);
		}

		holder.textView_title.setText(al.get(position).getUsername());

		holder.textView_time.setText(al.get(position).getDateTime());

		return convertView;  

	}
	/**
	 * 消息中含有图片的改变字符串
	 * @param msg_wp
	 * @return
	 */
	private String changeMsg(String msg_wp) {
		// 截取[]替换
		// 判断是否含有[]
		if(msg_wp.contains("]")){
			// 把所有对应的文字替换
			msg_wp = changeStr(msg_wp);
		}
		return msg_wp;
	}
	/**
	 * 把所有对应的文字替换
	 * @param msg_wp
	 * @return
	 */
	private String changeStr(String msg_wp) {
		// tempStr collects the characters from the latest '[' and finalStr collects all of them.
		// When a closed "[X]" is found in expressionImgNames_chinese, every "[X]" in finalStr
		// becomes the entry with the same index in expressionImgNames_fChinese.
		String tempStr="";
		String finalStr="";
		boolean beginflag= false;
		boolean endflag=false;
		char [] c=msg_wp.toCharArray();
		for (char cc:c) {
			if (cc=='[') {
				if (beginflag==true) tempStr="";
				if (endflag==false) {
					beginflag=true;
					tempStr="";
				}else {
					beginflag=false;
				}

			}
			if (cc==']') {
				if (beginflag==true) {endflag=true;}
				else{ endflag=false;}					
			}
			tempStr=tempStr+cc;
			finalStr=finalStr+cc;

			// An unlisted token clears tempStr but leaves both flags set. With "[a][b]" where a is
			// unlisted, the second '[' clears beginflag, so "[b]" is never checked.
			if (beginflag==true&&endflag==true) {
				if (arryContains(Expressions.expressionImgNames_chinese, tempStr)) {
					beginflag=false;
					endflag=false;
					int index=AndroidMethod.getIndex(Expressions.expressionImgNames_chinese, tempStr);
					tempStr=tempStr.replace("[", "").replace("]", "");
					// The brackets are escaped because replaceAll treats its first argument as a
					// regular expression.
					tempStr="\\["+tempStr+"\\]";
					finalStr = finalStr.replaceAll(tempStr, Expressions.expressionImgNames_fChinese[index]);
				}
				tempStr="";
			}
		}
		return finalStr;
	}

	/**
	 * 判断表情是否存在数组
	 * @param stringArray
	 * @param source
	 * @return
	 */
	public static boolean arryContains(String[] stringArray, String source) {
		// 转换为list
		List<String> tempList = Arrays.asList(stringArray);
		// 利用list的包含方法,进行判断
		if (tempList.contains(source)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Holds the four row views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {  

		ImageView roundImage_head;  

		TextView textView_title,textView_time,textView_content;  

		public ViewHolder(View view) {  

			textView_title = (TextView) view.findViewById(R.id.textView_title);  

			textView_time = (TextView) view.findViewById(R.id.textView_theTime);

			textView_content = (TextView) view.findViewById(R.id.textView_content);

			roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);

		}  
	}  

}
