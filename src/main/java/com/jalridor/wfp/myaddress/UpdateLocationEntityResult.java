/*
 * Holds the reply for an address record: a status, a success flag, a message and an item that
 * mirrors the record's fields plus two nested latitude/longitude pairs held as strings. Every
 * class in the graph implements Serializable, so the whole reply can be serialized, for instance
 * into an Intent extra or a Bundle.
 */
package com.jalridor.wfp.myaddress;

import java.io.Serializable;

public class UpdateLocationEntityResult implements Serializable{
    public String status;
    /**
     * Unlike the record's item, this one starts null and stays null until filled.
     */
    public item item;
    public boolean isSuccess;
    public String msg;

    public static class item implements Serializable {
        public String uuid;
        public String geoloc_id;
        public String is_google;
        public String isGPS;
        public String block;
        public String room_no;
        public String zip_code;
        public String street_name;
        public String contact_name;
        /**
         * The two coordinate pairs have separate classes of the same shape, each held in its own
         * field.
         */
        public locgeo_google locgeo_google;
        public locgeo_baidu locgeo_baidu;
        public String m_number;
        public String m_countrycode;
        public String l_ext;
        public String l_areacode;
        public String l_number;
        public String l_countrycode;
        public String e_mail;
        public String city_id;
        public String isusefuladdress;
        public String storylevel;
        public String ismanual;
        public String isEnglishstyle;
        public String locfullname;
        public String district_id;
        public String province_id;
        public String country_id;

        public static class locgeo_google implements Serializable {
            public String latitude;
            public String longitude;
        }
        public static class locgeo_baidu implements Serializable {
            public String latitude;
            public String longitude;
        }
    }
}
