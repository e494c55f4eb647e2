/*
 * Search result with status, total and message as strings and a list of Businesse entries. Each
 * entry holds an address, ids, a Location and a Detail. Both nested objects are created along with
 * each entry, so they are not null unless replaced, and the three UI flags start false.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

/**
 * 百度搜索
 *
 */
public class GetBaiduPositionListResult {
    public String status;
    public String total;
    public String message;
    public ArrayList<Businesse> results;

    public static class Businesse {
        public String address;
        public String name;
        public String street_id;
        public String uid;
        public Location location = new Location();
        public Detail detail_info = new Detail();
        public boolean select = false; //是否被选择
        public boolean load = false; //是否显示向下箭头
        public boolean spec = false; //是否显示查看详情按钮

        /**
         * Latitude and longitude stay strings here, so callers must parse them before any numeric
         * use.
         */
        public static class Location {
            public String lat;
            public String lng;
        }

        /**
         * This class has package access, so only code in com.jalridor.wfp.model can name this
         * type.
         */
        static class Detail {
            public String overall_rating;  //综合评分
            public String image_num;  //图片数量
            public String comment_num;  //评论数量
            public String tag;  //标签
            public String service_rating;  //服务评分
            public String type;  //类型
            public String environment_rating;  //环境评分
            public String detail_url;  //详情页url
            public String distance; //距离
        }

    }
}
