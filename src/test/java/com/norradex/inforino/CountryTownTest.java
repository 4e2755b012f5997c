/*
 * Tests choosing a country and a town, how the choices are stored in preferences, and the regions
 * button that only the country with regions shows. Starting without stored ids opens the country
 * list first.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norradex.inforino.views.HomeView;
import com.norradex.inforino.views.ScreenFactory;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CountryTownTest extends AppTestBase {

	@Test
	public void countryThenTownOpensHomeAndOnlyRussiaHasRegions() {
		start();
		click(icon(main.mainField, "Беларусь"));
		assertEquals("Беларусь", title());
		// The country id is stored as soon as the country is picked.
		assertEquals("2", prefs().getString("user_country_id", ""));
		assertEquals(Arrays.asList("Минск", "Гомель"), texts(main.mainField));
		// Беларусь has no regions, so the bottom panel shows no text.
		assertTrue("no regions button", texts(main.findViewById(R.id.bottom_panel)).isEmpty());

		click(icon(main.mainField, "Гомель"));
		assertTrue(screen() instanceof HomeView);
		assertEquals("Гомель", title());
		// Reaching home stores both the town's id and its name.
		assertEquals("5", prefs().getString("user_town_id", ""));
		assertEquals("Гомель", prefs().getString("user_town_name", ""));
		// Opening home drops the cached country screen.
		assertFalse("screens cleared", ScreenFactory.Views.countriesView.isCached());

		click(main.mainTitleText);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_change_country_button));
		click(icon(main.mainField, "Россия"));
		assertEquals("1", prefs().getString("user_country_id", ""));
		// Россия has regions, so the panel offers the Регионы button.
		assertEquals(Arrays.asList("Регионы"), texts(main.findViewById(R.id.bottom_panel)));
		click(main.findViewById(R.id.region_button));
		assertEquals(Arrays.asList("Регионы", "Москва и Московская область", "Санкт-Петербург и Ленинградская область",
				"Тверская область"), texts(main.mainField));
		// Picking a region opens the home of its town, here Тверь.
		clickItem(list(), "Тверская");
		assertTrue(screen() instanceof HomeView);
		assertEquals("Тверь", title());
	}
}
