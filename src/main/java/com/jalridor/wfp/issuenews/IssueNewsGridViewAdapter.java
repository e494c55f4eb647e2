/*
 * Feeds a group-chat member grid in which each member tile shows a shortened name and a
 * Picasso-loaded avatar, and the last two entries of the list are drawn as action tiles instead of
 * members. The constructor copies every id in the list into the static ids list. One isShowDelete
 * flag, flipped by the last tile and applied through notifyDataSetChanged, decides what a member
 * tap does: open BodyInfoActivity, or ask the fragment to remove that member from docId. The add
 * tile sets check_flag1 and opens RemindGroupActivity for the same docId.
 */
package com.jalridor.wfp.issuenews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.chatmsg.ChatMsgGroupActivity;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.entity.MembersFromChatGroupResponse;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IssueNewsGridViewAdapter extends BaseAdapter {
    private List<MembersFromChatGroupResponse.GroupUser> pictures;
    private LayoutInflater inflater;
    private Context context;
    private String flag =null;
    private String docId=null;
    private String login_iduser = null;
    private String id_user;
    /**
     * Delete mode starts false and is flipped only by the last tile's click. It is read again for
     * every row each time notifyDataSetChanged redraws the grid.
     */
    private boolean isShowDelete = false;
    ImageView img;
    //全局变量ids，群组成员的id_user
    public static List<String> ids;
    public static List<String> ids1;
    ChatMsgGroupActivity.PlaceholderFragment frament;
    public static String check_flag;
    public static String check_flag1;

    RoundImageView image_headicon;
    TextView text_name;
    ImageView image_headicon2;

    public IssueNewsGridViewAdapter(String docId,List<MembersFromChatGroupResponse.GroupUser> listGroupUser, Context context
            , ChatMsgGroupActivity.PlaceholderFragment fragment,String flag,String login_iduser){
        this.frament = fragment;
        this.context = context;
        this.docId = docId;
        this.pictures=listGroupUser;
        this.flag = flag;
        this.login_iduser = login_iduser;
        inflater = LayoutInflater.from(context);

        // The static list is rebuilt on each construction, so it holds the ids of the list given
        // to the most recently built adapter, including the two trailing action entries, which sit
        // in the same list.
        ids = new ArrayList<>();
        for(MembersFromChatGroupResponse.GroupUser groupUser: pictures){
            ids.add(groupUser.getId_user());
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero tiles.
        return pictures!=null?pictures.size():0;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MembersFromChatGroupResponse.GroupUser doc = pictures.get(position);
        // Positions below count-2 are members, and the final two are the add and remove tiles.
        // With 5 entries, positions 0 to 2 are members, 3 is the add tile and 4 is the remove
        // tile.
        if (position < this.getCount()-2) {
            convertView = inflater.inflate(R.layout.listview_chatgroup_gridviewitem, null);
            //获取item布局中的各个控件
            text_name = (TextView) convertView.findViewById(R.id.text_name);
            image_headicon = (RoundImageView) convertView.findViewById(R.id.image_headicon);
            img = (ImageView) convertView.findViewById(R.id.img);

            //如果群组成员的名称超过8个字，截取
            String name = pictures.get(position).getUsername();
            // Names longer than 8 characters are cut to their first 8. A 10-character name shows
            // only characters 0 to 7.
            if (name.length() > 8) {
                text_name.setText(name.substring(0, 8));
            } else {
                text_name.setText(name);
            }

            //加载网络图片
            String icon = doc.getIcon();
            // Without an icon URL the placeholder is set directly. With one, Picasso shows the
            // same placeholder while loading and on error.
            if (!TextUtils.isEmpty(icon)) {
                Picasso.with(context)
                        .load(icon)
                    .placeholder(R.drawable.contact_picture_placeholder)
                    .error(R.drawable.contact_picture_placeholder)
                    .into(image_headicon);
            } else {
                image_headicon.setImageResource(R.drawable.contact_picture_placeholder);
            }

            // The id_user field is shared by all rows and is overwritten by each later row. For
            // that reason every listener reads the id back from the view tag, not from this field.
            id_user = doc.getId_user();
            //image_headicon的点击事件
            if (isShowDelete) {//如果删除按钮显示的话，点击头像可以删除该群组成员
                image_headicon.setTag(id_user);
                //去掉群组内自己头像的点击事件
                if (!id_user.equals(login_iduser)) {
                    image_headicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除选中的群组成员
                            frament.doneDeleteMembersFromChatGroupInterface(v.getTag().toString(), docId);
                        }
                    });
                }
            } else {//如果删除按钮没有显示的话，点击头像可以进入群个人信息界面
                image_headicon.setTag(id_user);
                image_headicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, BodyInfoActivity.class);
                        intent.putExtra("id_user", v.getTag().toString());
                        context.startActivity(intent);
                    }
                });
            }
            //img的显示隐藏
            if (!id_user.equals(login_iduser)) {//去掉群组内自己头像的删除按钮
                img.setVisibility((isShowDelete) ? View.VISIBLE : View.GONE);
            }
        } else {//群组倒数第二个添加一个“+”按钮，最后一个添加一个“-”按钮
            convertView = inflater.inflate(R.layout.listview_chatgroup_gridviewitem2, null);
            image_headicon2 = (ImageView) convertView.findViewById(R.id.image_headicon2);

            //image_headicon2的内容布局的分别添加
            if (!flag.equals("1")) {
                if (position == this.getCount() - 1) {
                    image_headicon2.setVisibility(View.INVISIBLE);
                } else {
                    image_headicon2.setImageResource(Integer.parseInt(doc.getIcon().trim()));
                }
            } else {
                image_headicon2.setImageResource(Integer.parseInt(doc.getIcon().trim()));
            }

            //image_headicon2的点击事件
            if (position == this.getCount()-2) {//“+”按钮的点击事件
                image_headicon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // check_flag1 is the static marker RemindGroupActivity reads: add members
                        // to this group instead of making a new one.
                        check_flag1 = "1";
                        Intent intent = new Intent();
                        intent.setClass(context,RemindGroupActivity.class);
                        intent.putExtra("docId",docId);
                        context.startActivity(intent);
                    }
                });

            }

            // Each tap flips delete mode and redraws the grid. That re-runs getView, so member
            // tiles swap their click handlers and badge visibility.
            if (position == this.getCount()-1) {//“-”按钮的点击事件
                image_headicon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShowDelete) {
                            isShowDelete = false;
                        } else
                            isShowDelete = true;
                        //刷新
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return convertView;
    }
}
