/*
 * Two independent helpers for location and map-API requests. The instance method takes the latest
 * address from the MyBaiduLocation singleton, splits it into province and city by the 省 and 市
 * markers, and writes both into static fields on AndroidMethod. The static methods build an API
 * query: sign hashes ak, the sorted parameters and mcode; getQueryString lays out ak, mcode and
 * the parameters as key=value pairs; requestApi URL-encodes that string and returns it.
 */
package com.baidu.baidumap;

import android.content.Context;

import com.jalridor.wfp.common.AndroidMethod;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.util.URIUtil;

public class MyBaiduUtil {

	Context context;

	public MyBaiduUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Example: "广东省深圳市南山区" gives province "广东省" and city "深圳市". An address with no 省 after index 0
	 * and no 市 leaves both fields as empty strings.
	 */
	public void getLocationToAndroidMethod(){
		// Does nothing if no fix has arrived yet, since addr stays null until the first successful
		// update.
		String addr=MyBaiduLocation.getBaiduLocation(context).locationInfo.addr;
		if(addr==null){
			return;
		}
        String provice="";
        String city="";
        if(addr.indexOf("省")>0){
        	provice=addr.substring(0,addr.indexOf("省")+1);
        	String temp=addr.substring(addr.indexOf("省")+1);
        	// If no 市 follows the 省, indexOf returns -1, so substring(0, 0) leaves the city empty.
        	city=temp.substring(0,temp.indexOf("市")+1);
        }else if(addr.indexOf("市")>0){
        	// With no province marker, the city runs up to and including the first 市; for example,
        	// "北京市朝阳区" gives city "北京市" and province "".
        	city=addr.substring(0, addr.indexOf("市")+1);
        }
        AndroidMethod.mCurrentProviceName = provice;
        AndroidMethod.mCurrentCityName = city;
        // For the four municipalities, the province field gets a fixed group label while the
        // parsed city is kept. The else branch writes back the same values already set above.
        if(addr.contains("北京市")||addr.contains("上海市")||addr.contains("天津市")||addr.contains("重庆市")){
        	AndroidMethod.mCurrentProviceName = "直辖市";
        }else if( addr.contains("香港")||addr.contains("澳门") ){
        	AndroidMethod.mCurrentProviceName = "特别行政区";
        }else{
        	AndroidMethod.mCurrentProviceName = provice;
        	AndroidMethod.mCurrentCityName = city;
        }
	}
		
	/**
	 * ak and mcode come first, then the parameters in the map's own iteration order, not sorted,
	 * and unencoded.
	 */
	public static String getQueryString(String ak, String mcode,
			Map<String, String> paramMap) {
		sign(ak, mcode, paramMap);
		StringBuilder queryStringbBuilder = new StringBuilder();
		queryStringbBuilder.append("ak=").append(ak).append("&mcode=")
				.append(mcode);
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			queryStringbBuilder.append('&').append(entry.getKey()).append('=')
					.append(entry.getValue());
		}
		// 此处queryString没有用UTF-8编码处理
		String queryString = queryStringbBuilder.toString();
		return queryString;
	}

	/**
	 * Keys are sorted, but values are appended raw, so a null value adds the text "null". Example:
	 * ak "A", params {b=2, a=1}, mcode "M" hash the string "Aa1b2M" with SHA-1, and the digest
	 * becomes 40 uppercase hex characters. An empty map hashes just ak followed by mcode.
	 */
	public static String sign(String ak, String mcode,
			Map<String, String> paramMap) {
		// 对参数名进行排序
		String[] keyArray = paramMap.keySet().toArray(new String[0]);
		Arrays.sort(keyArray);
		// 拼接有序的参数名-值串
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ak);
		for (String key : keyArray) {
			stringBuilder.append(key).append(paramMap.get(key));
		}
		stringBuilder.append(mcode);

		String codes = stringBuilder.toString();

		String sign = new String(Hex.encodeHex(DigestUtils
				.sha(codes))).toUpperCase();

		return sign;
	}
	
	/**
	 * Returns the UTF-8 URI-encoded query string, or null if encoding throws IOException; no
	 * response is read here.
	 */
	public static String requestApi(String ak, String mcode, Map<String, String> paramMap) {
		String queryString = getQueryString(ak,mcode,paramMap);
		String returnStr =null;
		StringBuffer response=new StringBuffer();
		new HttpClientParams().setConnectionManagerTimeout(1000L);
       	String encodingString;
		try {
			encodingString = URIUtil.encodeQuery(queryString,"UTF-8");
			returnStr = encodingString;
		} catch (IOException e) {
		}
	    return returnStr; 
	    }

}
