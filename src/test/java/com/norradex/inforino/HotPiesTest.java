/*
 * Walks from the home banner through hot-offer sections and one company's offers to its card, then
 * checks that the card's answer was cached under a key naming the hot-pies source and company 3.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norradex.inforino.views.Company;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class HotPiesTest extends AppTestBase {

	@Test
	public void sectionsOffersCompanyOffersThenCardFromHotpies() {
		startAtHome();
		click(main.mainField.findViewById(R.id.home_banner_hotpies));
		assertEquals("Горячие предложения", title());
		clickItem(list(), "Еда и напитки (3)");
		assertTrue(texts(main.mainField).contains("Еда и напитки"));
		clickItem(list(), "Пицца дня за 399 руб.");
		assertEquals("Пиццерия «Марио»", title());
		// Clicking the same offer text again, now inside the company's offer list, opens the
		// company card itself.
		clickItem(list(), "Пицца дня за 399 руб.");
		assertTrue(screen() instanceof Company.CompanyView);
		assertEquals("Пиццерия «Марио»", title());
		String[] cached = new File(Environment.getExternalStorageDirectory(), Cash.CACHE_DIR).list();
		// The cache directory listing is the assertion message, so a failure shows what was
		// actually cached.
		assertTrue(Arrays.toString(cached), Arrays.stream(cached).anyMatch(f -> f.contains("companyInfoFromHotpies@@companyId=3")));
	}
}
