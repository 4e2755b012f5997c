/*
 * Gives the rest of the app one shared source of the user's position through static calls on a
 * single worker, which is created when the class is first used and reads its system service from
 * Share.main, so that must be set before then. At creation the worker keeps the newest last-known
 * fix across all providers. StartPositionDetermination registers it on every provider, and each
 * fix it receives may replace the held one. It unregisters itself once the held fix is accurate to
 * under 300 m. Reads prefer a live fix and fall back to the stored last-known one.
 */
package com.norradex.inforino;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class UserLocator 
{
	private static UserLocatorWorker worker =  new UserLocatorWorker();
	
	public static void StartPositionDetermination()
	{
		worker.StartListening();
	}
	public static Location getLocation()
	{
		return worker.getBestLocation();
	}
	public static String getLocationString()
	{
		Location loc = worker.getBestLocation();
		// Gives "latitude,longitude" from the best fix, or an empty string when there is none.
		return loc != null ? loc.getLatitude() + "," + loc.getLongitude() : "";
	}
	public static void StopLocationListeners()
	{
		worker.StopListening();
	}

	/**
	 * Holds both fixes as plain fields: location callbacks write them and the static getters read
	 * them.
	 */
	private static class UserLocatorWorker implements LocationListener
	{
		private LocationManager locationManager = null;
		private Location currentLocation, lastKnownLocation;

		public UserLocatorWorker()
		{
			locationManager = (LocationManager) Share.main.getSystemService(Context.LOCATION_SERVICE);
			List<String> matchingProviders = locationManager.getAllProviders();
			// Starting at 0 means a fix whose time is 0 is never chosen; if no provider has a fix,
			// lastKnownLocation stays null.
			long max_time = 0;
			Location result = null;

            for(String provider : matchingProviders)
            {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null)
                    {
                            long time = location.getTime();
                            if (time > max_time)
                            {
                                    max_time = time;
                                    result = location;
                            }
                    }
            }

            lastKnownLocation = result;
			
		}
		
		public void StartListening() 
		{
			// Drops any earlier registration of this listener before registering it again on every
			// provider.
			StopListening();

			List<String> locationProviders = locationManager.getAllProviders();
			
			for(String pr : locationProviders)
			{
				// Asks for updates with a minimum time of 0 ms and a minimum distance of 100 m.
				locationManager.requestLocationUpdates(pr, 0, 100, this);
			}
			
		}

		public void StopListening() {
			locationManager.removeUpdates(this);
		}

		public Location getBestLocation() {
			// Any live fix wins, even a coarser one; the last-known fix is used only until the
			// first update arrives.
			return currentLocation != null ? currentLocation : lastKnownLocation ;
			
		}

		@Override
		public void onLocationChanged(Location loc) {

			if(loc != null)
			{
				// While no fix is held, either branch accepts the incoming one, whatever its
				// accuracy. After that, a new fix replaces the held one only if the held fix has
				// no accuracy, or if both have accuracy and the new radius is smaller. For
				// example, held 800 m and new 250 m gives a replacement, and the check below then
				// stops updates.
				if(currentLocation==null && loc.getAccuracy() < 5000)
					currentLocation = loc;
				else if(currentLocation==null
						|| !currentLocation.hasAccuracy()
						|| (currentLocation.hasAccuracy() && loc.hasAccuracy() && currentLocation.getAccuracy() > loc.getAccuracy()))
					currentLocation = loc;
				
				 
				// Stop listening once the accuracy is better than 300 m
				if(currentLocation != null && currentLocation.hasAccuracy() && currentLocation.getAccuracy() < 300)
					StopListening();
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
		
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
}
