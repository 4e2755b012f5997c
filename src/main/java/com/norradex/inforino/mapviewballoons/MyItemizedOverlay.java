package com.norradex.inforino.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

import java.util.ArrayList;

/**
 * The addresses' overlay: keeps the added items, each shown with a balloon when tapped.
 */
public class MyItemizedOverlay extends BalloonItemizedOverlay {

	private ArrayList<MyOverlayItem> items = new ArrayList<MyOverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public void addOverlay(MyOverlayItem item) {
		items.add(item);
		// The items are read into the overlay only here.
		populate();
	}

	@Override
	protected MyOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
