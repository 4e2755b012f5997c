/*
 * Holds app-wide static access to the Main instance for context, resources and a cached loading
 * drawable.
 */
package com.norradex.inforino;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Share {
	public static final int ui_refresh_time = 1 * 1000 * 60 * 60; // 1 hour
	private static Drawable loading = null;
	
	public static Context getContext()
	{
		return main.getBaseContext();
	}
	
	public static int getDimen(int id)
	{
		return main.getResources().getDimensionPixelSize(id);
	}
	
	public static Drawable getDrawable(int id)
	{
		return main.getResources().getDrawable(id);
	}
	
	public static Drawable getLoadingSpinner()
	{
		// Loaded once, then shared.
		if(loading == null)
		{
			loading = getDrawable(R.drawable.loading_drawable_wanim);
		}
		return loading;
	}
	
	private Share(){};
	/**
	 * Every getter dereferences main, so it must be assigned before any call.
	 */
	public static Main main = null;
}
