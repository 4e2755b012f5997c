package com.norradex.inforino.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

/**
 * An overlay whose tapped item shows a BalloonOverlayView above its marker. One balloon serves
 * every item; it is moved and refilled on each tap.
 */
public abstract class BalloonItemizedOverlay extends ItemizedOverlay<MyOverlayItem> {

	private MapView mapView;
	private BalloonOverlayView balloonView;
	// The balloon's bottom padding, so it sits above the marker instead of over it.
	private int balloonBottomOffset;

	/**
	 * Bounds a marker so its bottom centre sits on the item's point.
	 */
	public static Drawable SetMapMarkerBound(Drawable marker) {
		return boundCenterBottom(marker);
	}

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		balloonBottomOffset = defaultMarker.getBounds().height();
	}

	@Override
	protected boolean onTap(int index) {
		MyOverlayItem item = getItem(index);
		if (balloonView == null)
			balloonView = new BalloonOverlayView(mapView.getContext(), balloonBottomOffset);

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		if (balloonView.getParent() == null)
			mapView.addView(balloonView, params);
		else
			balloonView.setLayoutParams(params);

		balloonView.setData(item);
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}
}
