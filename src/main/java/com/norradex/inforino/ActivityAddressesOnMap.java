package com.norradex.inforino;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norradex.inforino.mapviewballoons.BalloonItemizedOverlay;
import com.norradex.inforino.mapviewballoons.MyItemizedOverlay;
import com.norradex.inforino.mapviewballoons.MyOverlayItem;
import com.norradex.inforino.views.MyViewBase;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;

// Карта, на которой отображаются адреса отобранных компаний, а также 
// информация о сеансах кинофильмов
public class ActivityAddressesOnMap extends MapActivity implements ComplicatedWork.ExchangerClient<DataTypes.AddressPage>{

    /**
     * Возможные типы карт
     */
	public enum MapType{ATM, EXCHANGE, COMPANY, CINEMA};
	/**
	 * The loader branch in onCreate is chosen by which of these keys holds a value. Company ids
	 * are checked first, and ShowMap stores only one of the two keys.
	 */
	private static final String COMPANY_IDS_PARAM_NAME = "companyIds"; 
	private static final String FILM_SEARCH_PARAMS_NAME = "filmSearchParams";
    private static final String USER_LOCATION_PARAMS_NAME = "userLocation";

	private static final String ADDRESS_FILTER_PARAM_NAME = "addressFilter";
	private MapView mapView; // карта
    private Location userLocation; // местоположение пользователя

	private ArrayList<DataTypes.Address> addresses; // массив адресов, которые следует показать на карте	
	
    /**
     * Показать данные на карте.
     * @param mapType тип карты (какие данные следует показать). Определяет 
     * ресурс, с которого следует получить данные контента.
     * @param params текст запроса, который получил или сам сформировал 
     * вызывающий класс.
     * @param userLocation местоположение пользователя
     */
	public static void ShowMap(MapType mapType, String params, Location userLocation){
        Intent intent = new Intent(Share.main,  ActivityAddressesOnMap.class);
        // Every MapType sets a key in the switch. With the empty default, params would go under a
        // key that onCreate never reads, and it would show the error dialog.
        String intentParamsName = "";
        String addressFilter = "";
        switch (mapType) 
		{
		case ATM:
		case EXCHANGE:
		case COMPANY:
			intentParamsName = COMPANY_IDS_PARAM_NAME;
			// ATM and EXCHANGE reuse the company ids key and add a filter. COMPANY sends no
			// filter, and onCreate then passes an empty string.
			if(mapType == MapType.ATM)
				addressFilter = "ATM";
			else
				if(mapType == MapType.EXCHANGE)
					addressFilter = "EXCHANGE";
	        break;
	    case CINEMA:
        	intentParamsName = FILM_SEARCH_PARAMS_NAME;
	        break;
		default:
			break;
		}

        // The location is optional. Without it there is no "iam" marker, and the zoom fits the
        // addresses only.
        if(userLocation != null)
        	intent.putExtra(USER_LOCATION_PARAMS_NAME, userLocation);
        if(addressFilter.length() > 0)
            intent.putExtra(ADDRESS_FILTER_PARAM_NAME, addressFilter);
        intent.putExtra(intentParamsName,  params);
        Share.main.startActivity(intent);
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_addresses_on_map);
	    
        // Link to the map, add the map widget, and display it.
	    mapView = (MapView) findViewById(R.id.activity_map_view_map);
	    mapView.setBuiltInZoomControls(true);
	    mapView.invalidate();
	    mapView.setSatellite(false);

        // Make sure we can receive long-click events
	    mapView.setLongClickable(true);
	    
	    Bundle extras = getIntent().getExtras();
	    userLocation = extras.getParcelable(USER_LOCATION_PARAMS_NAME);
	    String params = "";
        if(extras != null)
        {
        	params = extras.getString(COMPANY_IDS_PARAM_NAME);
        	if(params != null)
        	{
        		String filter = extras.getString(ADDRESS_FILTER_PARAM_NAME);
        		if(filter == null) filter = ""; 
        		new ComplicatedWork(
        				new ExternalTasks.SmartDownloadAndParce<DataTypes.AddressPage>(
                				Cash.ResourceTypes.addressesOnMap, 
            					DataTypes.AddressPage.class, 
            					params,
            					filter), 
				        this, 
				        MyViewBase.getProgressDialog(null, null, this)).execute();
	            // These returns mean the error dialog below is reached only when neither key is
	            // present.
	            return;
        	}
        	else 
        	{
        		params = extras.getString(FILM_SEARCH_PARAMS_NAME);
        		if(params != null)
        		{
            		// The cinema query takes the location string from UserLocator, not the
            		// userLocation extra.
            		new ComplicatedWork(
            				new ExternalTasks.SmartDownloadAndParce<DataTypes.AddressPage>(Cash.ResourceTypes.filmScheduleOnMap, 
                					DataTypes.AddressPage.class, params, UserLocator.getLocationString()), 
    				        this, 
    				        MyViewBase.getProgressDialog(null, null, this)).execute();
    	            return;
        		}
        	}
        }
        // This is reached with no extras, or when neither key holds a value.
        MyViewBase.showErrorDialog(null, this);
	}

	// Загрузка данных адреса не удалась. Показать сообщение об ошибке
	@Override
	public void OnFail() {
        MyViewBase.showErrorDialog(null, this);
		
	}

	// Загрузка данных адреса завершена. Если успешно, то показать маркеры на 
	// карте и установить масштаб карты таким образом, чтобы все маркеры 
	// были видны.
	// Если данные загрузить не удалось, то показать сообщение 
	// с указанием причины неудачи
	@Override
	public void OnSuccess(DataTypes.AddressPage result) {
        // Only the exact status "OK" counts as success. A null or any other status shows
        // result.message as a warning.
        if(result.status != null && result.status.equals("OK"))
        {
        	addresses = result.list;
        	UpdateMapMarkers();
        	if(result.message != null && result.message.length() > 0)
        		Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
        }
        else 
        	MyViewBase.showWarningDialog(result.message, this);
	}
	
	// Получены данные адресов: устанавливаем маркеры, масштаб и позицию карты
    private void UpdateMapMarkers()
    {
    	// Marker slots are 0 for the default company, 1 for a company running a campaign, and 2
    	// for the user's own position.
    	Drawable [] markers = {BalloonItemizedOverlay.SetMapMarkerBound(getResources().getDrawable(R.drawable.map_marker_company)),
    						   BalloonItemizedOverlay.SetMapMarkerBound(getResources().getDrawable(R.drawable.map_marker_company_runs_campaign)),
    						   BalloonItemizedOverlay.SetMapMarkerBound(getResources().getDrawable(R.drawable.map_marker_iam))};
    	// Bounds start inverted, so the first parsed address sets both the min and the max.
    	int maxLat = Integer.MIN_VALUE;
    	int minLat = Integer.MAX_VALUE;
    	int maxLon = Integer.MIN_VALUE;
    	int minLon = Integer.MAX_VALUE;
    	
        // set the default marker
        MyItemizedOverlay  itemizedOverlay  = new MyItemizedOverlay(markers[0], mapView);

    	// Add some overlay items
    	int lat;
    	int lon;
    	for(DataTypes.Address addr: addresses)
		{
    		// A null or malformed coordinate skips only this address. It is logged, and the bounds
    		// are left unchanged.
    		try{
    			// Degrees as text become the microdegrees GeoPoint takes, e.g. "37.62" becomes
    			// 37620000.
    			lon = (int) (Float.parseFloat(addr.lon) * 1E6f);
			
				lat = (int) (Float.parseFloat(addr.lat) * 1E6f); 
				
				// расширить границы для последующего математического расчёта фокуса 
				//и масштаба
				maxLat = Math.max(maxLat, lat);
				minLat = Math.min(minLat, lat);
				maxLon = Math.max(maxLon, lon);
				minLon = Math.min(minLon, lon);

	            MyOverlayItem overlayitem = new MyOverlayItem(new GeoPoint(lat, lon), addr.title, addr.content, addr.phone);
	            // Any non-null runsCampaigns value selects the campaign marker, even an empty one.
	            if(addr.runsCampaigns != null) 
	            	overlayitem.setMarker(markers[1]);
	            itemizedOverlay.addOverlay(overlayitem); 
			} catch (Exception e) {
    			Log.e("ActivityAddressesOnMap", "Не смог добавить адрес на карту: " + addr);
			}
		}
    	
    	// The user's point is added to the overlay but not to the bounds, so zoom and centre
    	// ignore it.
    	if(userLocation != null)
    	{
			int ulat = (int) (userLocation.getLatitude() * 1E6);
			int ulon = (int) (userLocation.getLongitude() * 1E6); 

            MyOverlayItem overlayitem = new MyOverlayItem(new GeoPoint(ulat, ulon), "", "", "user");
            overlayitem.setMarker(markers[2]);
            itemizedOverlay.addOverlay(overlayitem); 
    	}
		
        // Add the overlay to the map
        mapView.getOverlays().add(itemizedOverlay);

    	// With no address placed the bounds are still inverted, and the map keeps its view.
    	if(maxLat < minLat)
    		return;

    	// map focus parameters
    	MapController  MC = mapView.getController();

    	// A single address, or several at the same spot, gives a zero span. A fixed street-level
    	// zoom of 18 is used instead.
    	if(maxLat == minLat && maxLon == minLon)
    		MC.setZoom(18);
		else
			MC.zoomToSpan((int)((maxLat - minLat) * 1.1)
						, (int)((maxLon - minLon) * 1.1));
		// The centre is the midpoint of the bounds, e.g. latitudes 55700000 and 55800000 centre on
		// 55750000.
		MC.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
    }

}
