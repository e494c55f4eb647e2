/*
 * Shows saved drafts as list rows and runs their resend and delete actions. getView builds a fresh
 * row for each IssueInfo and tags every clickable view with a MyObject holding the draft and its
 * sibling views, so the single shared clickListener can act on the right row. Resend and delete
 * both spin the row's resend view with the shared myAnimation, set animationRun to block further
 * taps, and pass the draft to the static listenerActivity. The expand and collapse helpers slide a
 * row's views by px_80, and animationDelListener turns the slide into a lasting margin shift.
 */
package com.jalridor.wfp.draft;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CountDownTimer;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends ArrayAdapter<IssueInfo> {

	LayoutInflater inflater;
	Context context;
	List<IssueInfo> list;
	/**
	 * One rotation animation shared by all rows; fillAfter keeps its end state on screen after it
	 * stops.
	 */
	Animation myAnimation;

	public DraftAdapter(Context context, List<IssueInfo> list) {
		super(context, R.layout.draft_item, list);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// 80dp in pixels: the slide distance for the delete button and the width given to the
		// delete view.
		px_80 = AndroidMethod.dip2px(context, 80f);
		myAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		myAnimation.setFillAfter(true);
		myAnimation.setAnimationListener(new Animation.AnimationListener(){
			int repeartNum = 0;
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {				
			}			
		});
	}

	/**
	 * getCount and getView read this.list, so the new list takes effect on the next redraw.
	 */
	public void updateListView(ArrayList<IssueInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IssueInfo issueInfo = list.get(position);
		// Every call inflates a new row and ignores convertView, so no listener, tag or visibility
		// from an earlier row carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.draft_item,parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.textView_time = (TextView) view.findViewById(R.id.textView_time);
		viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
		viewHolder.imageView_line = (ImageView) view.findViewById(R.id.imageView_line);
		viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		viewHolder.ll_shareContent = (LinearLayout) view.findViewById(R.id.ll_shareContent);
		viewHolder.rl_shareContent = (RelativeLayout) view.findViewById(R.id.rl_shareContent);
		viewHolder.ll_ll = (LinearLayout) view.findViewById(R.id.ll_ll);
		viewHolder.rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
		viewHolder.ll_resend = (LinearLayout) view.findViewById(R.id.ll_resend);
		viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
		viewHolder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
		viewHolder.ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
		viewHolder.ll_doDel = (LinearLayout) view.findViewById(R.id.ll_doDel);
		viewHolder.ll_resend.setOnClickListener(clickListener);
		viewHolder.ll_shareContent.setOnClickListener(clickListener);
		viewHolder.ll_del.setOnClickListener(clickListener);
		viewHolder.ll_ll.setOnClickListener(clickListener);
		viewHolder.rl_main.setOnClickListener(clickListener);
		view.setTag(viewHolder);
		// Every clickable view carries this bundle as its tag, which is how the shared
		// clickListener finds the draft and sibling views from the clicked view alone.
		MyObject myObject = new MyObject();
		myObject.issueInfo = issueInfo;
		myObject.ll_shareContent = viewHolder.ll_shareContent;
		myObject.rl_shareContent = viewHolder.rl_shareContent;
		myObject.ll_doDel = viewHolder.ll_doDel;
		myObject.ll_ll = viewHolder.ll_ll;
		myObject.rl_main = viewHolder.rl_main;
		myObject.ll_resend = viewHolder.ll_resend;
		viewHolder.ll_resend.setTag(myObject);
		viewHolder.ll_del.setTag(myObject);
		viewHolder.ll_ll.setTag(myObject);
		viewHolder.rl_main.setTag(myObject);
		viewHolder.ll_shareContent.setTag(myObject);
		// listenerActivity is static and must be assigned before rows are built, because both this
		// line and the click handler read it. In edit mode resend is INVISIBLE rather than GONE,
		// so its space stays reserved.
		if(listenerActivity.inEdit){
			viewHolder.ll_del.setVisibility(View.VISIBLE);
			viewHolder.ll_resend.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.ll_del.setVisibility(View.GONE);
			viewHolder.ll_resend.setVisibility(View.VISIBLE);
		}
		viewHolder.textView_time.setText(issueInfo.getDateTime());
		viewHolder.tv_content.setText(issueInfo.getEnterText());
		// A draft with a first picture loads that file through Picasso, showing the placeholder
		// while loading and on error; a draft without one shows the placeholder at once.
		if(issueInfo.firstPic !=null)
			Picasso.with(context).load(new File(issueInfo.firstPic)).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).into(viewHolder.iv_image);
		else viewHolder.iv_image.setImageResource(R.drawable.contact_picture_placeholder);
		if(position==list.size()-1){// last line
			viewHolder.imageView_line.setVisibility(View.GONE);
		}else {
			viewHolder.imageView_line.setVisibility(View.VISIBLE);
		}
		return view;
	}
	static class ViewHolder {TextView textView_time;TextView tv_content;ImageView iv_image;ImageView imageView_line;ImageView iv_resend;ImageView iv_del;LinearLayout ll_shareContent;RelativeLayout rl_shareContent;LinearLayout ll_resend; LinearLayout ll_del;LinearLayout ll_ll;RelativeLayout rl_main;LinearLayout ll_doDel;}
	class MyObject {public IssueInfo issueInfo;public View ll_shareContent;public View rl_shareContent;public View ll_resend;public View ll_doDel; public View ll_del;public View ll_ll;public View rl_main;} 
	/**
	 * Shared by every row: it is set true when a resend or delete starts, and while it is true,
	 * later taps on either only show a toast.
	 */
	public Boolean animationRun = false;
	public View currentRotateView;
	public static DraftListActivity listenerActivity ;
	private CountDownTimer mc;	
	/**
	 * One listener for all rows; the MyObject it reads from the clicked view's tag decides which
	 * draft is acted on.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		MyObject myObject;
		public void onClick(View v) {
			myObject = (MyObject)v.getTag();
			switch (v.getId()) {
			case R.id.ll_resend:
				// The clicked view itself spins, and doResend is called at once without waiting
				// for the animation.
				if(!animationRun){
					currentRotateView = v ;
					v.startAnimation(myAnimation);
					animationRun = true;
					listenerActivity.doResend(myObject.issueInfo);
				}else Toast.makeText(context, "发送中,请稍候", Toast.LENGTH_LONG).show();
				break;
			case R.id.ll_shareContent:
				// The draft reaches IssueNewsActivity through its static field, and the "from"
				// extra names DraftListActivity as the origin.
				IssueNewsActivity.draftIssueInfo = myObject.issueInfo;
				Intent intent = new Intent(context, IssueNewsActivity.class);
				intent.putExtra("from", "DraftListActivity");
				context.startActivity(intent); 
				break;
			case R.id.ll_del: {
					try{
						if(!animationRun){
							// The spinner is the row's resend view, made visible first because
							// edit mode leaves it INVISIBLE.
							currentRotateView = myObject.ll_resend ;
							currentRotateView.setVisibility(View.VISIBLE);
							currentRotateView.startAnimation(myAnimation);
							animationRun = true;
							// Copied to a final local because myObject is a listener field that
							// the next click overwrites before the timer fires.
							final IssueInfo delIssueInfo = myObject.issueInfo;
							mc = new CountDownTimer(2000, 1000) { //delay(延迟) 2 seconds
								public void onTick(long millisUntilFinished) {// 计一步
								}
								public void onFinish() {
									listenerActivity.doDel(delIssueInfo);
								}
							};
							mc.start(); 
						}else Toast.makeText(context, "删除中,请稍候", Toast.LENGTH_LONG).show();
					}catch(Exception e){}
				}
				break;
			default:
				break;
			}
		}
	}; 
	
	/**
	 * isExpand, read when the slide ends, picks the direction: true moves both views left by
	 * px_80, false moves them right. With px_80 at 160 and expand_ll at left 0, expanding sets its
	 * left margin to -160.
	 */
	Animation.AnimationListener animationDelListener = new Animation.AnimationListener() {
		RelativeLayout.LayoutParams params_ll_1;  
        RelativeLayout.LayoutParams params_ll_2;
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {
			// After the slide ends, the views are moved by margins of px_80 so the shift stays in
			// the layout once the animation is cleared.
			if (isExpand) {
				// expand_ll keeps wrap-content width and full height; only its left and top
				// margins change.
				params_ll_1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT);  
				expand_ll.clearAnimation(); 
				// 注意坐标的改变曲线
				params_ll_1.setMargins(expand_ll.getLeft()-px_80, expand_ll.getTop(), 0, 0);
				 // 设置layout位置大小
				expand_ll.setLayoutParams(params_ll_1);
				// The delete view gets exactly px_80 of width, the same distance the row slides.
				params_ll_2 = new RelativeLayout.LayoutParams(px_80, FrameLayout.LayoutParams.MATCH_PARENT);
				expand_doDel.clearAnimation();
				params_ll_2.setMargins(expand_doDel.getLeft()-px_80, expand_doDel.getTop(), 0, 0);				
				expand_doDel.setLayoutParams(params_ll_2);
			} else {
				params_ll_1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT);  
				expand_ll.clearAnimation();
				// 注意坐标的改变曲线
				params_ll_1.setMargins(expand_ll.getLeft()+px_80, expand_ll.getTop(), 0, 0);
				expand_ll.setLayoutParams(params_ll_1);
				params_ll_2 = new RelativeLayout.LayoutParams(px_80,FrameLayout.LayoutParams.MATCH_PARENT);
				expand_doDel.clearAnimation();
				// 注意坐标的改变曲线
				params_ll_2.setMargins(expand_doDel.getLeft() + px_80, expand_doDel.getTop(), 0, 0);
				expand_doDel.setLayoutParams(params_ll_2);
			}
		}
	};
	/**
	 * The two views of the row that is currently slid open; isExpand tells whether one is.
	 */
	private View expand_ll;
	private View expand_doDel;
	private Boolean isExpand = false;
	private int px_80;
	/**
	 * Collapses the row already open before sliding the new one left by px_80, so only one row
	 * stays expanded.
	 */
	private void expandDelButtonAnimate( View view1, View view2) { // select item is already expand del botton
		TranslateAnimation animation1 = new TranslateAnimation(0, -px_80, 0, 0);
		if(isExpand){
			collapseDelButtonAnimate(expand_ll,  expand_doDel);
		}
		// Only the expand animation carries animationDelListener, and by the time it ends isExpand
		// has been set true below, so the margins move left.
		animation1.setAnimationListener(animationDelListener);
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		expand_ll = view1;
		expand_doDel = view2;
		isExpand = true;
		// One Animation instance drives both views, so they slide in step over the same 500 ms.
		view1.startAnimation(animation1);
		view2.startAnimation(animation1);
	}

	/**
	 * Slides both views back right by px_80 and marks nothing expanded; no listener is set, so the
	 * margins are not updated here.
	 */
	private void collapseDelButtonAnimate(View view1, View view2) {
		TranslateAnimation animation1 = new TranslateAnimation(0, px_80, 0, 0);
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		// Cleared before the slide starts, so the expand that follows sees no open row.
		isExpand = false;
		view1.startAnimation(animation1);
		view2.startAnimation(animation1);
	}
}
