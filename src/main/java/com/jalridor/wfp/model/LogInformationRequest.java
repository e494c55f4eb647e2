/*
 * Public-field log data where every value, including the location numbers and the timestamp, is a
 * String. It also adds stores_id, wfformdocid and goods_id fields.
 */
package com.jalridor.wfp.model;

public class LogInformationRequest{

    public String network_providers_number;         //手机信息
    public String network_providers_name;
    public String network_providers_national;
    public String network_type;                     //网络类型
    public String roaming_status;                   //是否是漫游
    public String phone_number;                     //手机号码
    public String IMEI;                             //IMEI
    public String IMSI;
    /**
     * Location values are strings here, unlike the doubles in LogInfoRequest, so moving data
     * between the two needs parsing or formatting.
     */
    public String loc_accuracy;                     //定位信息
    public String loc_altitude;
    public String loc_bearing;
    public String loc_bundle;
    public String loc_provider;
    public String local_log_datetime;
    public String stores_id;
    public String wfformdocid;
    public String goods_id;
}
