/*
 * Holds device, network and location details for one log entry as private fields behind plain
 * getters and setters. The timestamp is taken when the object is created and can be replaced
 * later. Location values are primitive doubles, so unset ones read as 0.0 rather than null.
 * toString joins every field into one line.
 */
package com.jalridor.wfp.model;

import java.util.Date;

public class LogInfoRequest {

	/**
	 * Set to the creation time by new Date(), and a later setLocal_log_datetime call replaces it.
	 */
	private Date local_log_datetime = new Date();
	private String network_providers_number;                      //手机信息
	private String network_providers_name;
	private String network_providers_national;
	private String network_type;                        //网络类型  wifi 3G...
	private String communication_type;                  //手机类型
	private String roaming_status;                      //是否是漫游
	private String phone_number;                        //手机号码
	private String IMEI;                                //IMEI标识码
	private String IMSI;
	/**
	 * Primitive doubles default to 0.0, so a latitude and longitude of 0.0 and 0.0 cannot be told
	 * apart from an unset fix.
	 */
	private double loc_accuracy;                       //定位信息
	private double loc_longitude;
	private double loc_latitude;
	private double loc_altitude;
	private double loc_bearing;
	private String loc_bundle;              //经纬度文件，以\n为连接符
	private String loc_provider;                        //定位方式
	
	/**
	 * Returns the stored Date itself, not a copy, so changing the returned object changes this
	 * request.
	 */
	public Date getLocal_log_datetime() {
		return local_log_datetime;
	}
	public void setLocal_log_datetime(Date local_log_datetime) {
		this.local_log_datetime = local_log_datetime;
	}
	public String getNetwork_providers_number() {
		return network_providers_number;
	}
	public void setNetwork_providers_number(String network_providers_number) {
		this.network_providers_number = network_providers_number;
	}
	public String getNetwork_providers_name() {
		return network_providers_name;
	}
	public void setNetwork_providers_name(String network_providers_name) {
		this.network_providers_name = network_providers_name;
	}
	public String getNetwork_providers_national() {
		return network_providers_national;
	}
	public void setNetwork_providers_national(String network_providers_national) {
		this.network_providers_national = network_providers_national;
	}
	public String getNetwork_type() {
		return network_type;
	}
	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}
	public String getCommunication_type() {
		return communication_type;
	}
	public void setCommunication_type(String communication_type) {
		this.communication_type = communication_type;
	}
	public String getRoaming_status() {
		return roaming_status;
	}
	public void setRoaming_status(String roaming_status) {
		this.roaming_status = roaming_status;
	}
	public String getPhone_number() {
		return phone_number;
	}
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	public String getIMEI() {
		return IMEI;
	}
	/**
	 * The parameter name differs from the field only by case, so the assignment needs no this
	 * prefix.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public String getIMSI() {
		return IMSI;
	}
	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}
	public double getLoc_accuracy() {
		return loc_accuracy;
	}
	public void setLoc_accuracy(double loc_accuracy) {
		this.loc_accuracy = loc_accuracy;
	}
	public double getLoc_longitude() {
		return loc_longitude;
	}
	public void setLoc_longitude(double loc_longitude) {
		this.loc_longitude = loc_longitude;
	}
	public double getLoc_latitude() {
		return loc_latitude;
	}
	public void setLoc_latitude(double loc_latitude) {
		this.loc_latitude = loc_latitude;
	}
	public double getLoc_altitude() {
		return loc_altitude;
	}
	public void setLoc_altitude(double loc_altitude) {
		this.loc_altitude = loc_altitude;
	}
	public double getLoc_bearing() {
		return loc_bearing;
	}
	public void setLoc_bearing(double loc_bearing) {
		this.loc_bearing = loc_bearing;
	}
	public String getLoc_bundle() {
		return loc_bundle;
	}
	public void setLoc_bundle(String loc_bundle) {
		this.loc_bundle = loc_bundle;
	}
	public String getLoc_provider() {
		return loc_provider;
	}
	public void setLoc_provider(String loc_provider) {
		this.loc_provider = loc_provider;
	}
	/**
	 * Builds the text by concatenation. Null strings print as null, doubles print through
	 * Double.toString (an unset loc_bearing gives 0.0), and the Date prints in Date.toString form
	 * using the default time zone. A loc_bundle that contains \n splits the output over several
	 * lines.
	 */
	@Override
	public String toString() {
		return "LogInfoRequest [local_log_datetime=" + local_log_datetime
				+ ", network_providers_number=" + network_providers_number
				+ ", network_providers_name=" + network_providers_name
				+ ", network_providers_national=" + network_providers_national
				+ ", network_type=" + network_type + ", communication_type="
				+ communication_type + ", roaming_status=" + roaming_status
				+ ", phone_number=" + phone_number + ", IMEI=" + IMEI
				+ ", IMSI=" + IMSI + ", loc_accuracy=" + loc_accuracy
				+ ", loc_longitude=" + loc_longitude + ", loc_latitude="
				+ loc_latitude + ", loc_altitude=" + loc_altitude
				+ ", loc_bearing=" + loc_bearing + ", loc_bundle=" + loc_bundle
				+ ", loc_provider=" + loc_provider + "]";
	}
	
	
	
	
}
