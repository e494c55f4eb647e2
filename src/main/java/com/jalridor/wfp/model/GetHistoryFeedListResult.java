/*
 * One page of feeds with index bounds, item count and loadMore stored as strings. A Next record
 * gives the following request's index, limit, type and user. Each Feed mixes typed fields with raw
 * maps for the referenced feed, the user and the last forum note.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetHistoryFeedListResult {
    public ArrayList<Feed> feeds;
    public String itemIndexMin;
    public String itemIndexMax;
    public String itemCount;
    public String message;
    public Boolean isSuccess;
    /**
     * loadMore and the index values are strings, so paging logic must parse them or compare them
     * as text.
     */
    public String loadMore;
    public Next next;

    public static class Feed {
        public String senderid;
        public String msubject;
        public String message_body;
        public String actiontoken;
        public String formtypeid;
        public String formdocid;
        public String last_save_date;
        public String sender_name;
        public String sender_pic;
        public HashMap<String, Object> Ref_feed;
        public HashMap<String, Object> Ref_user;
        /**
         * hasRef starts false on every Feed, while isLiked starts null.
         */
        public Boolean hasRef = false;
        public String changedate;
        public String commentCount;
        public String repostedCount;
        public String likeCount;
        public Boolean isLiked;
        public HashMap<String, Object> last_wfforumnote;
        public String UserVarcharField1;
        public String UserIntField4;
        public String UserIntField5;
        /**
         * collections is not created here and stays null unless assigned.
         */
        public ArrayList<HashMap<String, Object>> collections;
    }

    public static class Next {
        public String itemsIndexMin;
        public String itemsLimit;
        public String type;
        public String id_user;
    }
}
