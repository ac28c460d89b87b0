/*
 * Keeps the latest fix from the GPS, network and passive providers, plus a last-known fix from the
 * best enabled provider, in static fields that getLocation reads in that order of preference.
 * start registers listeners that store a fix and then unregister themselves. The GPS request runs
 * at most once per five minutes, and a background thread removes it after five seconds. The
 * LocationManager is fetched lazily from the application context, so start, isLocationOpen and
 * stop each fetch it before use.
 */
package com.jalvovik.weimi.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvovik.weimi.application.WeimiApplication;

import java.util.List;

public final class MyLocationManager {
	
	private static LocationManager locationManager;
	private static Location gpslocation;
	private static Location netLocation;
	private static Location passiveLocation;
	/**
	 * Filled by each start from getLastKnownLocation and used only when no listener has delivered
	 * a fix.
	 */
	private static Location lastlocation;
	/**
	 * When true, the GPS listener stays registered after its first fix; the five-second thread in
	 * start still removes it.
	 */
	private static boolean needGpsAlways;
	/**
	 * Wall-clock time of the last GPS request; 0 means no request has been made in this process.
	 */
	private static long lastGpsTime;
	
	private static LocationListener gpsLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			gpslocation = location;
			if(!needGpsAlways){
				locationManager.removeUpdates(this);
			}
		}
	};
	
	private static LocationListener netLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			netLocation = location;
			// The network and passive listeners keep only the first fix after each start, then
			// unregister.
			locationManager.removeUpdates(this);
		}
	};
	
	private static LocationListener passiveLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			passiveLocation = location;
			locationManager.removeUpdates(this);
		}
	};
	
	private static void initLastLocation() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);	//设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAltitudeRequired(false);			//设置是否要求海拔
		criteria.setBearingRequired(false);				//设置是否要求方位
		criteria.setCostAllowed(false);					//设置是否允许运营商收费
		criteria.setPowerRequirement(Criteria.POWER_HIGH);	//设置电耗要求
		criteria.setSpeedRequired(false);
		// Passing true limits the choice to enabled providers. A null result means none matches,
		// and lastlocation then keeps its previous value.
		String providerName = locationManager.getBestProvider(criteria, true);
		if(providerName != null){
			lastlocation = locationManager.getLastKnownLocation(providerName);
		}
	}
	
	/**
	 * Returns the first non-null of gps, network, passive and last-known. It returns null if start
	 * was never called and no fix arrived. Stored fixes are never cleared, so the result may be
	 * old.
	 */
	public static Location getLocation(){
		if(gpslocation != null){
			return gpslocation;
		}else if(netLocation != null){
			return netLocation;
		}else if(passiveLocation != null){
			return passiveLocation;
		}
		return lastlocation;
	}
	
	public static void start(boolean needGpsAlways){
		initLocationManager();
		initLastLocation();
		MyLocationManager.needGpsAlways = needGpsAlways;
		List<String> list = locationManager.getAllProviders();
		for(String provider : list){
			if(provider != null){
				if(provider.equals(LocationManager.GPS_PROVIDER)){
					long nowGpsTime = System.currentTimeMillis();
					if(lastGpsTime != 0){
						// Skips GPS if the previous request began within 300000 ms. With a request
						// at minute 0, a start at minute 4 leaves GPS alone, while a start at
						// minute 6 requests again.
						if(nowGpsTime - lastGpsTime <= 1000 * 60 * 5){
							continue;
						}
					}
					lastGpsTime = nowGpsTime;
					// Asks for updates at most every 100 ms and 1 m of movement.
					locationManager.requestLocationUpdates(provider, 100, 1, gpsLocationListener);
					new Thread() {
						@Override
						public void run() {
							try {
								// The sleep limits how long GPS may run; if the sleep is
								// interrupted, the listener is removed at once.
								Thread.sleep(5 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							locationManager.removeUpdates(gpsLocationListener);
						}
					}.start();
				}else if(provider.equals(LocationManager.NETWORK_PROVIDER)){
					// Requires at least 60000 ms and 50 m between updates; the passive request
					// below uses the same limits.
					locationManager.requestLocationUpdates(provider, 1 * 60 * 1000, 50, netLocationListener);
				}else if(provider.equals(LocationManager.PASSIVE_PROVIDER)){
					locationManager.requestLocationUpdates(provider, 1 * 60 * 1000, 50, passiveLocationListener);
				}
			}
		}
	}
	
	public static boolean isLocationOpen(){
		initLocationManager();
		// The passive provider is not counted.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public static void stop(){
		initLocationManager();
		locationManager.removeUpdates(gpsLocationListener);
		locationManager.removeUpdates(netLocationListener);
		locationManager.removeUpdates(passiveLocationListener);
	}
	
	protected static void initLocationManager() {
		if(locationManager == null){
			locationManager = (LocationManager) WeimiApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
