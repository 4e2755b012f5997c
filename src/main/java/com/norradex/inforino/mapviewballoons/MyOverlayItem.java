/*
 * Map overlay item that also carries a callStr, which the balloon view stores on its call button
 * and passes to TransferSystem.ParseRef when that button is tapped.
 */
package com.norradex.inforino.mapviewballoons;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem
{

	private String callStr;
	
	public MyOverlayItem(GeoPoint point, String title, String snippet, String _callStr) {
		super(point, title, snippet);

		callStr = _callStr;
	}

	public String getCallStr() {
		return callStr;
	}


}
