/*
 * Robolectric test of a company's address list, reached from the town home through the
 * restaurant's "how to find us" link. It exercises each control of the first address row: the call
 * button, the map choice and the scheme choice. Every click() waits for loading to end, so each
 * assertion sees the finished screen. Started intents are taken in order from the shadow activity.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norradex.inforino.views.Company;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressesTest extends AppTestBase {

	@Test
	public void addressListCallsAndOpensMapOrRouteScheme() {
		startAtHome();
		click(icon(main.mainField, "Ресторан «Пушкинъ»"));
		click(main.mainField.findViewById(R.id.company_how2find_us));
		assertEquals("Ресторан «Пушкинъ»", title());
		View row = list().getChildAt(0);
		// The failure message lists every text on screen, so a mismatch shows what the row held
		// instead.
		assertTrue(texts(main.mainField).toString(), texts(row).contains("Тверской б-р, 26а\nвход со двора"));

		click(row.findViewById(R.id.list_item_address_call));
		// The call button first asks for confirmation; the call intent is read only after the
		// positive button.
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Набрать номер 84952220000 (администратор)", shadowOf(dial).getMessage().toString());
		click(dial.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:84952220000", call.getDataString());

		click(row.findViewById(R.id.list_item_address_map));
		// The map button opens a chooser: item 0 opens the map activity, and item 1 further down
		// opens the scheme picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMapView.class.getName(), map.getComponent().getClassName());
		// Building the activity from the started intent checks that its extras set the centre and
		// zoom; the delta of 5 is in microdegrees.
		MapView mapView = Robolectric.buildActivity(ActivityMapView.class, map).setup().get().findViewById(R.id.activity_map_view_map);
		GeoPoint centre = mapView.getMapCenter();
		assertEquals(55763700, centre.getLatitudeE6(), 5);
		assertEquals(37604700, centre.getLongitudeE6(), 5);
		assertEquals(18, mapView.getZoomLevel());

		click(row.findViewById(R.id.list_item_address_map));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// clickOnItem does not settle on its own, so the scheme's loading is waited for here
		// before the intent is read.
		settle();
		Intent scheme = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityViewPhoto.class.getName(), scheme.getComponent().getClassName());
		assertEquals("s2", scheme.getStringExtra("photoId"));
		back();
		// After back the current screen is the company card again.
		assertTrue(screen() instanceof Company.CompanyView);
	}
}
