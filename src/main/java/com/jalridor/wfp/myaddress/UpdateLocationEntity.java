/*
 * Holds an address record as public string fields: record ids, a coordinate string xy and a nested
 * item with contact numbers, street and room details, flags, and country, province, city and
 * district ids.
 */
package com.jalridor.wfp.myaddress;

public class UpdateLocationEntity {
    public String geoloc_id;
    public String uuid;
    /**
     * Created with the record so callers can fill its fields directly.
     */
    public item item = new item();
    public String xy;

    public static class item{
        public String is_google;
        public String isGPS;
        public String block;
        public String room_no;
        public String zip_code;
        public String street_name;
        public String contact_name;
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
    }
}
