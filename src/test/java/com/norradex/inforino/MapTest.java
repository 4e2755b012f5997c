/*
 * Runs the address map through its sources. A pizza search shows one campaign marker zoomed close
 * on the company. The ATM icon with no ATM addresses leaves the map at its start zoom. Currency
 * exchanges with a user fix show four addresses plus a user marker, centred and zoomed on their
 * span. A cinema's schedule map opens a balloon on tap, with working call and close buttons.
 * Helpers build the map activity from the intent the app started and reach private UserLocator
 * fields by reflection to feed a GPS fix, which is cleared after each test.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norradex.inforino.mapviewballoons.MyItemizedOverlay;
import com.norradex.inforino.mapviewballoons.MyOverlayItem;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTestBase {

	@Test
	public void companiesAtmsExchangesAndCinemasOnTheMap() throws Exception {
		startAtHome();
		click(main.findViewById(R.id.main_layout_top_right_button));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_request)).setText("пицц");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.search_button));
		// Clicking the results title switches them to the map, which is read back through the next
		// started activity.
		click(main.mainTitleText);
		MapView map = map();
		MyItemizedOverlay layer = (MyItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, layer.size());
		assertEquals(R.drawable.map_marker_company_runs_campaign, resId(layer.getItem(0).getMarker(0)));
		assertEquals(18, map.getZoomLevel());
		assertNear(55759400, 37647400, map.getMapCenter());

		back();
		// Removing the ATM filter from every company leaves the ATM map with no addresses to show.
		server.store().companies.values().forEach(c -> c.filters.remove("ATM"));
		click(icon(main.mainField, "Банкоматы"));
		Intent atm = shadowOf(main).getNextStartedActivity();
		assertEquals("ATM", atm.getStringExtra("addressFilter"));
		map = map(atm);
		assertEquals("no address: the map keeps its first view", 1, map.getZoomLevel());
		// The fix is given before the exchanges map opens, so the user's position is added as a
		// fifth item.
		locate(55.6, 37.4);
		click(icon(main.mainField, "Обмен валют"));
		map = map();
		layer = (MyItemizedOverlay) map.getOverlays().get(0);
		assertEquals(5, layer.size());
		// Item 3 carries a null marker, while the last item uses the user-position drawable.
		assertNull(layer.getItem(3).getMarker(0));
		assertEquals(R.drawable.map_marker_iam, resId(layer.getItem(4).getMarker(0)));
		// The expected centre is the midpoint of the extreme coordinates, e.g. (55752700 +
		// 55790000) / 2 = 55771350 and (37540000 + 37639400) / 2 = 37589700 microdegrees.
		assertNear((55752700 + 55790000) / 2, (37540000 + 37639400) / 2, map.getMapCenter());
		// Zoomed to the span: every address in view, and the spread too wide for one zoom step more.
		int minX = Integer.MAX_VALUE, maxX = 0, minY = Integer.MAX_VALUE, maxY = 0;
		for (int i = 0; i < 4; i++) {
			Point p = map.getProjection().toPixels(layer.getItem(i).getPoint(), null);
			minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x); minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
		}
		assertTrue(minX >= 0 && maxX <= map.getWidth() && minY >= 0 && maxY <= map.getHeight());
		// One zoom step doubles pixel distances, so a spread above width or height divided by 2.2
		// on either axis shows the next level could not hold every point.
		assertTrue((maxX - minX) * 2.2 > map.getWidth() || (maxY - minY) * 2.2 > map.getHeight());

		click(main.mainField.findViewById(R.id.home_banner_cinema));
		clickItem(list(), "Тёмные воды");
		click(main.mainTitleText);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_cinema_schedule_tomorrow));
		click(main.mainTitleText);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_cinema_schedule_map));
		map = map();
		layer = (MyItemizedOverlay) map.getOverlays().get(0);
		MyOverlayItem october = layer.getItem(0);
		assertEquals("Кинотеатр «Октябрь»", october.getTitle());
		Point p = map.getProjection().toPixels(october.getPoint(), null);
		// A tap 5 pixels above the item's point must still hit its marker.
		tap(map, p.x, p.y - 5);
		View balloon = map.getChildAt(0);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertTrue(texts(balloon).contains("Кинотеатр «Октябрь»"));
		click(balloon.findViewById(R.id.address_on_map_balloon_call_button));
		assertEquals("Набрать номер 84958880000 (касса)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(balloon.findViewById(R.id.address_on_map_balloon_close_button));
		assertEquals(View.GONE, balloon.getVisibility());
	}

	/** Builds the map activity that the app started last and waits for its markers. */
	private MapView map() {
		return map(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Builds and sets up ActivityAddressesOnMap from the given intent, then waits until its
	 * overlays are filled, since markers arrive after loading.
	 */
	private MapView map(Intent intent) {
		MapView map = Robolectric.buildActivity(ActivityAddressesOnMap.class, intent).setup().get().findViewById(R.id.activity_map_view_map);
		waitFor(() -> !map.getOverlays().isEmpty());
		return map;
	}

	private static void assertNear(int lat, int lon, GeoPoint p) {
		// Both axes are in microdegrees and may differ by up to 10.
		assertEquals(lat, p.getLatitudeE6(), 10);
		assertEquals(lon, p.getLongitudeE6(), 10);
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Sends a down and, 50 ms later, an up at the same point, which the map reads as a tap, then
	 * calls settle.
	 */
	private static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Gives a fix to the location manager that the app's UserLocator listens to. */
	private static void locate(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(50);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) field(worker(), "locationManager").get(worker())).simulateLocation(l);
		settle();
	}

	/**
	 * Reads UserLocator's static worker; the location manager and stored fixes are fields on that
	 * object.
	 */
	private static Object worker() throws Exception {
		return field(UserLocator.class, "worker").get(null);
	}

	private static Field field(Object owner, String name) throws Exception {
		// A Class argument means a static field on that class; any other object is searched on its
		// runtime class, and only fields declared there, not inherited ones.
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** UserLocator keeps its fix in statics that outlive this test. */
	@After
	public void forgetLocation() throws Exception {
		field(worker(), "currentLocation").set(worker(), null);
		field(worker(), "lastKnownLocation").set(worker(), null);
	}
}
