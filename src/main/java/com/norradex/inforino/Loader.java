/*
 * Loads the system record for the app version given to the constructor, and makes the background
 * step last at least the configured pause.
 */
package com.norradex.inforino;

import android.os.SystemClock;

import com.norradex.inforino.Cash.ResourceTypes;
import com.norradex.inforino.ExternalTasks.SmartDownloadAndParce;

public class Loader extends SmartDownloadAndParce<DataTypes.System> {
	
	private int pause;
	
	public Loader(int _pause, String version) {
		
		super(ResourceTypes.system, DataTypes.System.class);
		pause = _pause;
		// The version string is the only request parameter passed to the base loader.
		params = new String[] { version };
	}

	@Override
	protected DataTypes.System runInBackground(String[] params) {

		long time = SystemClock.uptimeMillis();
		
		// For example, with a pause of 4000 ms and a request taking 1500 ms, time becomes 1500 -
		// 4000 = -2500 and the thread sleeps 2500 ms. A request over 4000 ms adds no sleep.
		DataTypes.System ans = super.runInBackground(params);
 
		// The work's own time counts toward the pause: only what is left of it is slept.
		time = SystemClock.uptimeMillis() - time - pause;
		if (time < 0) {
			try {
				Thread.sleep(-time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return ans;
	}
	

}
