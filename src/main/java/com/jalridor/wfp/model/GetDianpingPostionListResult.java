/*
 * Search result with a status, int counts and a list of Business entries. Each Business carries an
 * address, ratings, coupon and deal data, photo and reservation links, and three UI flags. Deal is
 * a separate nested type that each Business lists.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

/**
 * 大众点评搜索
 *
 */
public class GetDianpingPostionListResult {
    public String status;
    public ArrayList<Business> businesses;
    /**
     * These are primitive ints, so an absent count reads as 0, not null.
     */
    public int count;
    public int total_count;
    
    public static class Business{
        public String address;
        public String avg_price;
        public String avg_rating;
        public String branch_name;
        public String business_id;
        public String business_url;
        /**
         * categories, deals and regions are not created here and stay null until assigned.
         */
        public ArrayList<String> categories;
        public String city;
        public String coupon_id;
        public String coupon_url;
        public String coupon_description;
        public ArrayList<Deal> deals;
        public int deal_count;
        public int decoration_grade;
        public String decoration_score;
        public String distance;
        public String latitude;
        public String longitude;
        public String rating_img_url;
        public String rating_s_img_url;
        public String s_photo_url;
        public int service_grade;
        public String service_score;
        public String telephone;
        public ArrayList<String> regions;
        public int review_count;
        public String review_list_url;
        public int photo_count;
        public String photo_list_url;
        public String photo_url;
        /**
         * has_coupon, has_deal and has_online_reservation are ints that default to 0, so tests on
         * them compare numbers.
         */
        public int has_coupon;
        public int has_deal;
        public int has_online_reservation;
        public String online_reservation_url;
        public String name;
        public int product_grade;
        public String product_score;
        /**
         * These client-side flags are all false on a new Business.
         */
        public boolean select = false; //是否被选择
        public boolean load = false; //是否显示向下箭头
        public boolean spec = false; //是否显示查看详情按钮
    }
    
    public static class Deal{
        public String description;
        public String id;
        public String url;
    }
}
