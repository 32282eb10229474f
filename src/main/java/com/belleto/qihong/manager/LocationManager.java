/*
 * Keeps the last known position and city in the private "Settings.sp" preferences file, filling it
 * from AMap location callbacks. init must run before getInstance returns anything. startLocation
 * registers this object as the listener, each good fix passes through onLocationChanged into the
 * three setters, and stopLocation unregisters the listener and releases the proxy. Coordinates and
 * city are stored as strings, so readers get "" until the first fix arrives. The preferences
 * handle is static and shared by all callers, and destroy nulls it, so instance methods called
 * after destroy throw a NullPointerException.
 */
package com.belleto.qihong.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationManager implements AMapLocationListener {

	private static SharedPreferences sharedPreferences;
	private static LocationManager instance;
	private Context mContext;
	private LocationManagerProxy aMapLocManager = null;

	private LocationManager(Context context) {
		this.mContext = context;
		// Opens the same "Settings.sp" file as SettingsManager, but under the keys
		// locationLatitude and locationLongitude rather than latitude and longitude, so the two
		// sets do not overwrite each other.
		sharedPreferences = mContext.getSharedPreferences(
				"Settings.sp", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Builds a new singleton only when none exists or its context was cleared; otherwise a
		// later init keeps the first context and ignores the new one.
		if (instance == null || instance.mContext == null) {
			destroy();
			instance = new LocationManager(context);
		}
	}

	public static void destroy() {
		if (instance != null) {
			instance.mContext = null;
			sharedPreferences = null;
			instance = null;
		}
	}

	public static LocationManager getInstance() {
		return instance;
	}

	// 地址经纬度的保存
	public void setLocationLatitude(double latitude) {
		// The double becomes text by string concatenation, so 31.5 is stored as "31.5"; commit
		// writes before returning.
		sharedPreferences.edit()
				.putString("locationLatitude", "" + latitude)
				.commit();
	}

	public String getLocationLatitude() {
		String lat = sharedPreferences.getString(
				"locationLatitude", "");
		return lat;
	}

	// 保存当前的经度和纬度
	public void setLocationLongitude(double longitude) {
		sharedPreferences.edit()
				.putString("locationLongitude", "" + longitude)
				.commit();
	}

	public String getLocationLongitude() {
		String longi = sharedPreferences.getString(
				"locationLongitude", "");
		return longi;
	}

	// 地址城市的保存
	public void setLocationCity(String city) {
		sharedPreferences.edit().putString("locationCity", city)
				.commit();
	}

	// 获取保存的城市
	public String getLocationCity() {
		return sharedPreferences.getString("locationCity", "");
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {

		// A fix is saved only when it is non-null and its error code is 0; failed fixes leave the
		// earlier values in place.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {

			Double geoLat = aLocation.getLatitude();

			Double geoLng = aLocation.getLongitude();

			String city = aLocation.getCity();

			setLocationLatitude(geoLat);
			setLocationLongitude(geoLng);
			setLocationCity(city);
		}
	}

	public void startLocation() {
		// Each call fetches the proxy again; stopLocation is what removes this listener and
		// destroys the proxy.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		// 网络定位，最小距离间隔 15 米
		aMapLocManager.requestLocationData("lbs",
				-1L, 15.0F, this);
	}

	public void stopLocation() {
		// Because of the null check, stopLocation can run before any startLocation, or twice in a
		// row, without touching a proxy.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	/**
	 * Left empty: only the AMapLocation callback above stores data.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

}
