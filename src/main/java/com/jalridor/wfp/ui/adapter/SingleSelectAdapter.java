/*
 * Shows a single-choice list where each row displays one option's text and a check mark on the
 * selected row. The selection lives in the static selectIndex, so every instance of the adapter
 * shares it and it outlives any single adapter. getView compares each position with that index on
 * every bind.
 */
package com.jalridor.wfp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

import java.util.List;

public class SingleSelectAdapter extends BaseAdapter {

    /**
     * Each inner list is one option. getView shows the element at index 1, so each inner list
     * needs at least two elements.
     */
    List<List<String>> al_combobox;
    private Context mycontext;

    public SingleSelectAdapter(Context applicationContext, List<List<String>> al_combobox) {
        mycontext=applicationContext;
        this.al_combobox = al_combobox;
    }

    @Override
    public int getCount() {
        return al_combobox.size();
    }


    @Override
    public Object getItem(int position) {
        return al_combobox.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        ViewHolder holder;
        if (convertView == null)
        {
            //填充布局
            v = View.inflate(mycontext, R.layout.item_single_select, null);
            //初始化ViewHolder
            holder = new ViewHolder(v);
            //将Holder与View绑定
            v.setTag(holder);
        }
        else
        {
            //利用已有的view
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }



        holder.tv_item.setText(al_combobox.get(position).get(1));

        // Both the image and its visibility are set on each bind, so a recycled row never keeps a
        // stale check mark.
        holder.iv_gou.setImageResource(R.drawable.gou1);
        if (selectIndex==position){
            holder.iv_gou.setVisibility(View.VISIBLE);
        }else{
            holder.iv_gou.setVisibility(View.INVISIBLE);
        }


        return v;
    }


    /** 选中项的位置标记*/
    public static int selectIndex = -1;

    /**
     * Only updates the shared index; the check mark moves after notifyDataSetChanged or the next
     * bind. The starting value -1 matches no position, so no row is checked.
     */
    public void setSelectIndex(int i){
        SingleSelectAdapter.selectIndex = i;
    }

    public int getSelectIndex(){
        return SingleSelectAdapter.selectIndex;
    }


    /**
     * 定义控件集合，优化性能
     * 优化listview
     * 1.减少内存消耗，没有对象的频繁的创建和销毁
     * 2.性能提高，如果我们每次都必须执行获得子view对象的方法findViewById
     */
    class ViewHolder

    {

        private TextView tv_item;

        private ImageView iv_gou;

        public ViewHolder(View v)
        {

            tv_item = (TextView) v.findViewById(R.id.tv_item);
            iv_gou = (ImageView) v.findViewById(R.id.iv_gou);

        }
    }


}
