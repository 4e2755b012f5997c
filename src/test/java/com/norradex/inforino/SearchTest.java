/*
 * Checks company search end to end through the main activity. The first test opens the search
 * dialog from the home screen's top-right button, rejects an empty query, and searches "кафе"
 * across the whole base. It then taps the results title to start the map activity and checks the
 * ids it carries. Going back, it repeats the search scoped to a branch and then to one of its
 * lists, where fewer companies match. The second test sends system search intents straight to
 * onNewIntent. searchDialog and find are the shared steps both routes use, and companies reads the
 * result rows.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norradex.inforino.views.ServicesNavigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	@Test
	public void searchButtonOnHomeBranchAndListThenResultsOnMap() {
		startAtHome();
		Dialog dialog = searchDialog("Ищем по всей базе ИНФОРИНО");
		// Search is pressed before any text is typed, so the app should answer with a toast and
		// leave the dialog open for a retry.
		click(dialog.findViewById(R.id.search_button));
		assertEquals("Введите запрос поиска", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		find(dialog, "кафе");
		assertEquals("Поиск: кафе", title());
		// The cinema's name lacks "кафе", so it can only match through its description; Api.search
		// compares the lowercased query with names and descriptions alike.
		assertEquals(Arrays.asList("Кинотеатр «Октябрь»", "Кафе «Вясёлка»"), companies());
		click(main.mainTitleText);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityAddressesOnMap.class.getName(), map.getComponent().getClassName());
		// The map gets the listed companies' ids in list order, comma-joined, as in the param that
		// Api.companyList sends with its list.
		assertEquals("8,11", map.getStringExtra("companyIds"));
		assertFalse(map.hasExtra("addressFilter"));

		back();
		click(icon(main.mainField, "Где поесть"));
		// At branch level only the info line is checked; the dialog is cancelled and the search
		// runs one level deeper.
		searchDialog("Раздел поиска: Где поесть").cancel();
		clickItem(list(), "Кафе и кофейни");
		find(searchDialog("Раздел поиска: Кафе и кофейни"), "кафе");
		// Scoping the search to the list drops the cinema, which matched the unscoped search.
		assertEquals(Arrays.asList("Кафе «Вясёлка»"), companies());
	}

	@Test
	public void systemSearchIntentShowsResults() {
		startAtHome();
		// This intent stands for the system search box, so it bypasses the dialog entirely.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "пицц"));
		settle();
		assertTrue(screen() instanceof ServicesNavigation.SearchResultView);
		assertEquals("Поиск: пицц", title());
		assertEquals(Arrays.asList("Пиццерия «Марио»"), companies());
		// A second query on the same activity must replace the results screen's title.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "кафе"));
		settle();
		assertEquals("Поиск: кафе", title());
	}

	/**
	 * Every call also asserts the dialog's info line, which names the scope the search will use.
	 */
	private Dialog searchDialog(String info) {
		click(main.findViewById(R.id.main_layout_top_right_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(info, ((TextView) dialog.findViewById(R.id.dialog_search_info)).getText().toString());
		return dialog;
	}

	/**
	 * The screen check runs straight after the click, so the results screen must already be
	 * current when it is checked.
	 */
	private static void find(Dialog dialog, String query) {
		((EditText) dialog.findViewById(R.id.search_request)).setText(query);
		click(dialog.findViewById(R.id.search_button));
		assertTrue(screen() instanceof ServicesNavigation.SearchResultView);
	}

	/** The company names of the listed rows. */
	private List<String> companies() {
		List<String> names = new ArrayList<String>();
		for (String row : texts(list()))
			names.add(row.split("\n")[0]);
		return names;
	}
}
