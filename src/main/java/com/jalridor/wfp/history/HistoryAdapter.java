/*
 * Adapts a list of Favourite records into history rows for a list view. The activity supplies the
 * list when the adapter is built and can replace it later through updateListView. After that,
 * getCount, getItem and getView all read the new list. Each getView call inflates a fresh row and
 * picks one of three layouts from the record's type string: "good", "feed" or anything else. It
 * then loads the icon into the matching image view through the shared image loader and fills in
 * the shortened title, the content and, for feeds only, a formatted time.
 */
package com.jalridor.wfp.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.favourite.Favourite;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<Favourite> {
    /**
     * Current rows, read by getCount and getItem and replaced by updateListView.
     */
    ArrayList<Favourite> list;
    Context context;
    LayoutInflater inflater;

    /**
     * The list passed here also becomes the ArrayAdapter's backing store; getCount and getItem read
     * the field, which updateListView swaps.
     */
    public HistoryAdapter(Context context, ArrayList<Favourite> list) {
        super(context, R.layout.favourite_item, list);
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the field used by getCount and getItem.
     */
    public void updateListView(ArrayList<Favourite> list) {
        this.list = list;
        // Without this call the list view keeps the old row count and stale rows.
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Favourite getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position and the recycled convertView is not reused, so
        // no visibility or image state carries over from an earlier row.
        convertView = LayoutInflater.from(context)
                .inflate(R.layout.history_item, parent, false);
        Favourite doc = getItem(position);

        RoundImageView favourite_icon = (RoundImageView) convertView.findViewById(R.id.favourite_icon);
        ImageView favourite_icon_goods = (ImageView) convertView.findViewById(R.id.favourite_icon_goods);
        ImageView favourite_icon_feed = (ImageView) convertView.findViewById(R.id.favourite_icon_feed);
        TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
        TextView item_content = (TextView) convertView.findViewById(R.id.item_content);
        TextView item_dong_time = (TextView) convertView.findViewById(R.id.item_dong_time);
        TextView item_good_faxing = (TextView) convertView.findViewById(R.id.item_good_faxing);

        String icon = doc.getIconUrl();
        // The type must be non-null because equals is called on it throughout; any value other
        // than "good" or "feed" takes the default branch.
        String type = doc.getType();

        // Exactly one icon view stays visible per type: the goods icon with the price line, the
        // feed icon with the time line, or the round icon alone.
        if (type.equals("good")) {
            favourite_icon_goods.setVisibility(View.VISIBLE);
            item_good_faxing.setVisibility(View.VISIBLE);
            favourite_icon.setVisibility(View.GONE);
            item_dong_time.setVisibility(View.GONE);
            favourite_icon_feed.setVisibility(View.GONE);
        } else if (type.equals("feed")) {
            favourite_icon_goods.setVisibility(View.GONE);
            item_good_faxing.setVisibility(View.GONE);
            favourite_icon.setVisibility(View.GONE);
            item_dong_time.setVisibility(View.VISIBLE);
            favourite_icon_feed.setVisibility(View.VISIBLE);
        } else {
            favourite_icon.setVisibility(View.VISIBLE);
            favourite_icon_goods.setVisibility(View.GONE);
            item_good_faxing.setVisibility(View.GONE);
            item_dong_time.setVisibility(View.GONE);
            favourite_icon_feed.setVisibility(View.GONE);
        }

        // A URL whose id parameter is empty counts as no icon, so it falls through to the
        // placeholder below.
        if (icon != null && icon.contains("id=&")) {
            icon = null;
        }

        // The image goes into the same view the type made visible; if starting the load throws,
        // that view gets the placeholder instead.
        if (!TextUtils.isEmpty(icon)) {
            try {
                if (type.equals("good")) {
                    ImageLoaderFactory.getImageLoader(getContext()).displayImage(icon, favourite_icon_goods);
                } else if (type.equals("feed")) {
                    ImageLoaderFactory.getImageLoader(getContext()).displayImage(icon, favourite_icon_feed);
                } else {
                    ImageLoaderFactory.getImageLoader(getContext()).displayImage(icon, favourite_icon);
                }
            } catch (Exception e) {
                e.getMessage();
                if (type.equals("good")) {
                    favourite_icon_goods.setImageResource(R.drawable.contact_picture_placeholder);
                } else if (type.equals("feed")) {
                    favourite_icon_feed.setImageResource(R.drawable.contact_picture_placeholder);
                } else {
                    favourite_icon.setImageResource(R.drawable.contact_picture_placeholder);
                }

            }
        } else {
            // With no usable URL, the placeholder is shown in whichever icon view is visible.
            if (type.equals("good")) {
                favourite_icon_goods.setImageResource(R.drawable.contact_picture_placeholder);
            } else if (type.equals("feed")) {
                favourite_icon_feed.setImageResource(R.drawable.contact_picture_placeholder);
            } else {
                favourite_icon.setImageResource(R.drawable.contact_picture_placeholder);
            }

        }
        String name = doc.getName();
        if (name != null && name.length() > 0) {
            // Titles over 20 characters become their first 18 plus "...", so a 25-character name
            // shows as 21 characters.
            if (name.length() > 20) {
                name = name.substring(0, 18) + "...";
            }
        }
        item_title.setText(name);
        String content = doc.getPriceOrMark();
        // Goods show the value as a price prefixed with the yuan sign, or an empty line when the
        // value is missing.
        if (type.equals("good")) {
            if (content != null && content.length() > 0) {
                item_content.setText("￥" + content);
            } else {
                item_content.setText("");
            }
        } else {
            if (content != null && content.length() > 0) {
                // Other types shorten text over 16 characters to 14 plus "...", so a 30-character
                // mark shows as 17.
                if (content.length() > 16) {
                    content = content.substring(0, 14) + "...";
                }
            }
            item_content.setText(content);
        }
        String feed_time = doc.getFeed_time();
        // Only feed rows fill the time line; a blank time or a formatting exception leaves the
        // layout's default text.
        if (type.equals("feed")) {
            if (feed_time != null && feed_time.length() > 0) {
                try {
                    item_dong_time.setText(AndroidMethod.getTimeStr(feed_time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }
}
