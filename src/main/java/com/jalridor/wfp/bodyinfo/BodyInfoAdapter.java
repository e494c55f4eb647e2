/*
 * Adapter for the profile rows built in BodyInfoActivity. Each row shows a BodyInfoItem's title
 * and, except at position 2, its content text. Position 2 uses a second layout whose ViewFlipper
 * gets a container of three photo item views.
 */
package com.jalridor.wfp.bodyinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.wfpapk.R;

import java.util.ArrayList;

public class BodyInfoAdapter extends BaseAdapter{
	private Context mycontext;
	private Animation mAnimationRight;
	private ViewFlipper flipper;
    ArrayList<BodyInfoItem> al;
    public BodyInfoAdapter(Context applicationContext, ArrayList<BodyInfoItem> al) {
        this.mycontext = applicationContext;
        this.al = al;
    }
    
	@Override
	public int getCount() {
		// The count follows the list given to the constructor, which must not be null.
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the BodyInfoItem, so callers that need the item
		// must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no row state carries
		// over between calls.
		View v;
		if(position!=2){
		    v = View.inflate(mycontext, R.layout.bodyinfo_item1, null);
		}else{
		    v = View.inflate(mycontext, R.layout.bodyinfo_item2, null);
		}
		
        TextView textView_title =(TextView)v.findViewById(R.id.textView_title);
        TextView textView_content =(TextView)v.findViewById(R.id.textView_content);
        ViewFlipper flipper = (ViewFlipper) v.findViewById(R.id.myflipper);
        BodyInfoItem bodyInfoItem = al.get(position);
        textView_title.setText(bodyInfoItem.title);
        if(position==2){
        	LinearLayout flipper_container = (LinearLayout)View.inflate(mycontext, R.layout.bodyinfo_item2_flipper_container, null);
        	for(int i=0;i<3;i++){
        		View photoItemView = View.inflate(mycontext, R.layout.bodyinfo_item2_flipper_photoitem, null);
        		photoItemView.findViewById(R.id.imageView_photo);
        		flipper_container.addView(photoItemView);
        	}
        	flipper.addView(flipper_container);
        }else{
        	textView_content.setText(bodyInfoItem.content);
        }
        
		return v;
	}
}
