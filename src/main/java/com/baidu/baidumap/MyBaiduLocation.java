/*
 * Lazily created singleton that registers itself with the AMap location proxy as soon as it is
 * built, asking for network-based fixes with GPS turned off. Each successful fix overwrites the
 * one shared locationInfo object and then hands that same object to callBackListener, if one is
 * set. Other code reads locationInfo directly, so its fields stay null until the first successful
 * fix arrives. stopLocate releases the proxy, and a later startLocate builds a new one.
 */
package com.baidu.baidumap;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalridor.wfp.inter_face.DoneListener;

public class MyBaiduLocation implements AMapLocationListener{
	
	private LocationManagerProxy mLocationManagerProxy;
	private String tempcoor="gcj02";
	private Context context;
	public class LocationInfo{
		public String addr;
		public Double latitude;
		public Double lontitude;
	}
	/**
	 * One instance is reused for every fix and mutated in place, so a listener that keeps the
	 * reference sees later fixes too.
	 */
	public LocationInfo locationInfo=new LocationInfo();
	public DoneListener callBackListener;
	public static MyBaiduLocation baiduLocation;
	/**
	 * Only the first caller's Context is kept and used to build the proxy; contexts passed on
	 * later calls are ignored.
	 */
	public static MyBaiduLocation getBaiduLocation(Context context){
		if (baiduLocation == null) {
			baiduLocation = new MyBaiduLocation(context);
		}
		return baiduLocation;
	}
	private MyBaiduLocation(Context context) {
		this.context=context;
		startLocate();
	}

	 /**
	  * Reuses an existing proxy; otherwise gets one from the stored Context. The request uses the
	  * "lbs" provider, a minimum interval of 60*1000 = 60000 ms and a minimum distance of 15.
	  */
	 public  void startLocate() {
		if(mLocationManagerProxy == null){
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);			
		}
		mLocationManagerProxy.requestLocationData(
				"lbs",60*1000,15,this);	
		mLocationManagerProxy.setGpsEnable(false);
	}
	 /**
	     * 销毁定位
	     */
	    public  void stopLocate() {
	        if (mLocationManagerProxy != null) {
	            mLocationManagerProxy.destory();
	            // Clearing the reference lets a later startLocate create a fresh proxy instead of
	            // using the destroyed one.
	            mLocationManagerProxy = null;
	        }
	    }

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			 if (amapLocation != null){
				 // Only error code 0 is handled; any other code is dropped and locationInfo keeps
				 // the previous fix.
				 if (amapLocation.getAMapException().getErrorCode() == 0){
					 Bundle locBundle = amapLocation.getExtras();
					 if(null != locBundle){
						 String descriptionString = locBundle.getString("desc");
					 }
				 
					 Double latitude=amapLocation.getLatitude();
					 Double longitude=amapLocation.getLongitude();
					 String addr = amapLocation.getAddress();
					 locationInfo.addr=addr;
					 locationInfo.latitude=latitude;
					 locationInfo.lontitude=longitude;
					 // The callback fires only after all three fields are updated, so it never
					 // sees a half-written fix.
					 if(callBackListener!=null){
			    	        callBackListener.jobDone(locationInfo);
			    	    }
				 }		 
			 } 
		}
		
		/**
		 * Only the AMapLocation overload is acted on; the platform Location callbacks are left
		 * empty.
		 */
		@Override
		public void onLocationChanged(Location location) {}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

}
