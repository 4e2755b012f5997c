/*
 * Opens a map centred on one point passed as a colon-separated string in the "address" extra.
 * ShowMap starts the activity from Share.main, onCreate sets up the map view and reads the string,
 * and Animate parses longitude and latitude from it. Animate then adds a single marker through the
 * nested MapObjectsLayer and zooms to level 18 on that point. If the string does not have exactly
 * three parts, the activity closes itself.
 */
package com.norradex.inforino;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ActivityMapView extends MapActivity implements View.OnClickListener 
{
	MapView mapView;

	private String params;

	/**
	 * The string stored under "address" is read back in onCreate and parsed by Animate.
	 */
	public static void ShowMap(String params)
	{
		Intent intent = new Intent(Share.main, ActivityMapView.class);
		intent.putExtra("address", params);
		Share.main.startActivity(intent);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_map_view);

        // Link to the map, add the map widget, and display it.
	    mapView = (MapView) findViewById(R.id.activity_map_view_map);
	    mapView.setBuiltInZoomControls(true);
	    mapView.invalidate();
	    mapView.setSatellite(false);

		Bundle extras = getIntent().getExtras();
		// Without extras, params stays null.
		if (extras != null)
			params = extras.getString("address");
		
	    mapView.setLongClickable(true);
	    // Runs after the map view is configured, because it adds an overlay to that view and moves
	    // its controller.
	    Animate();


	}

	// Строка адреса имеет вид "<что-то>:<долгота>:<широта>"
	private void Animate() 

	{
		String[] data = params.split(":");
		
		 // The first part is ignored; for example "x:37.62:55.75" gives longitude 37.62 and
		 // latitude 55.75. Any other number of parts finishes the activity.
		 if(data.length == 3)
	        {
	        	float lon;
	        	float lat;
	           
				
				lon = Float.parseFloat(data[1]);
				lat = Float.parseFloat(data[2]); 
				
				// GeoPoint takes latitude first, in millionths of a degree: 55.75 becomes
				// 55750000.
				GeoPoint p = new GeoPoint((int)(lat*1E6f),(int)(lon*1E6f));
				


				//get resource
	            Drawable marker = getResources().getDrawable(R.drawable.map_marker_company);

	            // set the marker
	            MapObjectsLayer itemoverlay = new MapObjectsLayer(marker);
	            // Add some overlay items
	        	OverlayItem mapItem = new OverlayItem(p, "", "");
	            itemoverlay.addOverlay(mapItem);
	            
	            // Add the overlay to the map
		        mapView.getOverlays().add(itemoverlay);

	    	    // Get the MapController
		    	MapController  MC = mapView.getController();
		    	// set zoom
 		    	MC.setZoom( 18 );
		    	// Zoom is fixed at 18 because a single point has no span to fit.
		    	MC.animateTo(p);
	        }
	        else
	            finish();
	}
	
	@Override
	public void onClick(View v) 
	{

		
	}

	// Слой карты с маркерами объектов
	public static class MapObjectsLayer extends ItemizedOverlay<OverlayItem>
	{
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public MapObjectsLayer(Drawable defaultMarker)
		{
			// boundCenterBottom sets the drawable bounds so the bottom centre of the marker sits
			// on the point.
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay)
		{
			mOverlays.add(overlay);
			// populate must follow every change to the list; the overlay then reads its items
			// through size and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return mOverlays.get(i);
		}

		@Override
		public int size()
		{
			return mOverlays.size();
		}
	}

}
