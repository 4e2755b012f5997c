/*
 * Covers screen navigation. The menu's refresh reloads past the cache and quit finishes the
 * activity. The back button and back key walk the history. History restores a screen's saved
 * params and is emptied by the home and more screens. Refresh modes decide whether a reinstall
 * reloads.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.norradex.inforino.views.Company;
import com.norradex.inforino.views.HomeView;
import com.norradex.inforino.views.MyViewBase.RefreshMode;
import com.norradex.inforino.views.ScreenFactory;
import com.norradex.inforino.views.ServicesNavigation.FirmsView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class NavigationTest extends AppTestBase {

	@Test
	public void menuRefreshSkipsTheCacheAndQuitFinishes() {
		startAtHome();
		click(icon(main.mainField, "Где поесть"));
		assertEquals("Кафе и кофейни (3)", texts(main.mainField).get(0));
		server.store().companies.remove("3");
		// Company 3 is gone on the server, so the new counts can only appear if refresh skips the
		// cache.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.mam_refresh));
		settle();
		assertEquals(Arrays.asList("Кафе и кофейни (2)", "Рестораны (1)", "Доставка еды (0)"), texts(main.mainField));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.mam_quit));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backByButtonAndKeyFollowsHistory() {
		startAtHome();
		click(icon(main.mainField, "Где поесть"));
		clickItem(list(), "Рестораны");
		clickItem(list(), "Пушкинъ");
		assertEquals("Ресторан «Пушкинъ»", title());
		assertEquals("назад", main.topLeftButton.getText().toString());

		click(main.topLeftButton);
		assertEquals("Рестораны", title());
		back();
		assertEquals("Где поесть", title());
		back();
		assertTrue(screen() instanceof HomeView);
		assertEquals("Москва", title());
	}

	@Test
	public void historyRestoresSavedParamsAndSectionsClearIt() {
		start();
		History history = new History();
		FirmsView firms = ((FirmsView) ScreenFactory.Views.firmsView.get()).setParams("11");
		history.add(firms);
		history.add(((Company.CompanyView) ScreenFactory.Views.companyView.get()).setParams("1"));
		// Changed after being added; back still returns the same object, and the install shows
		// section 11's title, so history restored the params saved with it.
		firms.setParams("12");
		assertSame(firms, history.back());
		firms.startInstall();
		settle();
		assertEquals("Кафе и кофейни", title());

		history.add(firms);
		history.add(ScreenFactory.Views.homeView.get());
		// Adding the home view clears the history, and the home view itself is not kept.
		assertEquals(0, history.size());
		history.add(firms);
		history.add(ScreenFactory.Views.pzoneMoreView.get());
		assertEquals(0, history.size());
		history.add(firms);
		// With a single entry, back has nowhere to go and returns null.
		assertNull(history.back());
	}

	@Test
	public void refreshNoCacheStaysUntilInstallAndNoneJustInstalls() {
		start();
		FirmsView firms = ((FirmsView) ScreenFactory.Views.firmsView.get()).setParams("11");
		firms.startInstall();
		settle();
		assertEquals(3, list().getCount());
		server.store().companies.remove("3");
		// refreshNoCache survives the later refresh and none settings until the next install,
		// which skips the cache and shows 2 firms.
		firms.setRefresh(RefreshMode.refreshNoCache).setRefresh(RefreshMode.refresh);
		firms.setRefreshMode(RefreshMode.none);
		firms.startInstall();
		settle();
		assertEquals(2, list().getCount());

		// After another screen's install, firms reinstalls without loading and keeps 2 rows
		// although company 1 was removed.
		ScreenFactory.Views.countriesView.get().startInstall();
		server.store().companies.remove("1");
		firms.startInstall();
		assertFalse("nothing loaded", loading());
		assertSame(firms, screen());
		assertEquals(2, list().getCount());
	}
}
