/*
 * Covers three start-up paths. A server reporting a newer version leads to an update notice whose
 * positive button opens a market search for the app. A country stored in the preferences skips
 * straight to that country's towns. A stopped server produces an error dialog while the main
 * layout still appears.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norradex.inforino.views.CountryTowns;
import com.norradex.inforino.views.HomeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void splashThenUpdateNoticeThenCountries() {
		// Api answers the system check with "updated" false when the app's reported version is
		// below this, which triggers the notice.
		server.store().latestVersion = 2;
		main = Robolectric.buildActivity(Main.class).setup().get();
		// The splash layout is checked right after setup, before the start-up work has replaced
		// it.
		assertNotNull("splash", main.findViewById(R.id.start_layout));
		waitFor(() -> main.mainField != null && !loading());

		assertTrue(screen() instanceof CountryTowns.CountriesView);
		assertEquals("Выберите страну", title());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("новая версия"));
		click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.norradex.inforino", market.getDataString());
	}

	@Test
	public void storedCountryOpensItsTownsAndStoredTownItsHome() {
		// The country id is stored as a string; "2" is the country whose towns appear under
		// "Беларусь".
		prefs().edit().putString("user_country_id", "2").commit();
		start();
		assertTrue(screen() instanceof CountryTowns.TownsView);
		assertEquals("Беларусь", title());
		assertTrue(texts(main.mainField).contains("Минск"));

		startAtHome();
		assertTrue(screen() instanceof HomeView);
		assertEquals("Москва", title());
	}

	@Test
	public void failedSystemCheckShowsErrorOverMainLayout() {
		// The port is kept so that the server can be restarted where the app expects to find it.
		int port = server.port();
		server.stop();
		try {
			start();
			assertEquals("Ошибка", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertNotNull(main.findViewById(R.id.main_layout_main_area));
		} finally {
			// Runs even when an assertion fails, so the server field again holds a running server
			// for later tests.
			server = stubserver.StubServer.start(port);
		}
	}
}
