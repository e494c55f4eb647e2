/*
 * Result of an address lookup: status, message, success flag and one address object. Every level
 * is created eagerly: the result builds its item, and the item builds both coordinate holders, so
 * result.item.locgeo_baidu.latitude can be reached on a new object without a null check. Only the
 * leaf strings start null. Each level implements Serializable and has a toString, which chains
 * down through the nested objects.
 */
package com.jalridor.wfp.myaddress;

import java.io.Serializable;

public class GetAddressResult implements Serializable {

	/**
	 * 状态码
	 */
	public String status;
	/**
	 * message为状态描述
	 */
	public String message;
	/**
	 * 是否成功
	 */
	public boolean isSuccess;
	/**
	 * Since item is a non-static inner class, each one holds a reference to the result that
	 * created it.
	 */
	public item item = new item();
	
	@Override
	public String toString() {
		return "GetAddressResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

	/**
	 * Being an inner class, an item can only be created through an enclosing result (result.new
	 * item()). Serializing an item also writes out its outer result, so both must be Serializable.
	 */
	public class item implements Serializable {
		public locgeo_google locgeo_google = new locgeo_google();
		public locgeo_baidu locgeo_baidu = new locgeo_baidu();
		/**
		 * A String here, while AddressRequest keeps geoloc_id as an int, so moving a value between
		 * them needs parsing.
		 */
		public String geoloc_id;
		public String uuid;				// 地址唯一标识
		public String ismanual;			// 是否手动输入
		public String isGPS;			// 是否gps获取地址
		public String isEnglishstyle;	// 是否英文格式
		public String isusefuladdress;	// 有效地址标识
		public String is_google;		// 是否google坐标
		public String locfullname;		// 收货地址
		public String country_id;		// 国家编号
		public String zip_code;			// 邮编
		public String province_id;	// 省份编号
		public String city_id;		// 城市编号
		public String district_id;	// 行政区域县编号
		public String street_name;	// 行政区域街道
		public String block;		// 街区
		public String storylevel;	// 建筑物楼层
		public String room_no;		// 房间号
		public String e_mail;		// 电子邮箱地址
		public String m_countrycode; 	// 手机号国际编码
		public String m_number;		// 移动电话
		public String l_countrycode;	// 固定电话国际编码
		public String l_areacode;		// 固定电话区号
		public String l_number;			// 固定电话
		public String l_ext;			// 分机
		public String contact_name;		// 联系人名
		public String countryname;		// 国家
		public String provincename;		// 省份
		public String cityname;			// 城市
		public String districtname;		// 行政区县
		
		@Override
		public String toString() {
			// Fields print in a different order from their declarations, with the two coordinate
			// holders after is_google, each printed by its own toString.
			return "item [geoloc_id=" + geoloc_id + ", uuid=" + uuid
					+ ", ismanual=" + ismanual + ", isGPS=" + isGPS
					+ ", isEnglishstyle=" + isEnglishstyle
					+ ", isusefuladdress=" + isusefuladdress + ", is_google="
					+ is_google + ", locgeo_google=" + locgeo_google
					+ ", locgeo_baidu=" + locgeo_baidu + ", locfullname="
					+ locfullname + ", country_id=" + country_id + ", zip_code="
					+ zip_code + ", province_id=" + province_id + ", city_id="
					+ city_id + ", district_id=" + district_id
					+ ", street_name=" + street_name + ", block=" + block
					+ ", storylevel=" + storylevel + ", room_no=" + room_no
					+ ", e_mail=" + e_mail + ", m_countrycode=" + m_countrycode
					+ ", m_number=" + m_number + ", l_countrycode="
					+ l_countrycode + ", l_areacode=" + l_areacode
					+ ", l_number=" + l_number + ", l_ext=" + l_ext
					+ ", contact_name=" + contact_name + ", countryname="
					+ countryname + ", provincename=" + provincename
					+ ", cityname=" + cityname + ", districtname="
					+ districtname + "]";
		}

		/**
		 * Package-private and non-static, so each instance refers back to its enclosing item, and
		 * code outside this package cannot name the type.
		 */
		class locgeo_google implements Serializable {
			public String longitude;
			public String latitude;
			@Override
			public String toString() {
				return "locgeo_google [longitude=" + longitude + ", latitude="
						+ latitude + "]";
			}
		}

		/**
		 * Same shape as locgeo_google: two string coordinates and a toString.
		 */
		class locgeo_baidu implements Serializable {
			public String longitude;
			public String latitude;
			@Override
			public String toString() {
				return "locgeo_baidu [longitude=" + longitude + ", latitude="
						+ latitude + "]";
			}
		}
	}
}
