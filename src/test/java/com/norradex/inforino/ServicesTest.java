/*
 * Walks from the home icon "Где поесть" into its branch, checks each sub-branch's company count,
 * opens the cafe list and reads every row's rating bar, then opens one company's card.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.norradex.inforino.views.Company;
import com.norradex.inforino.views.ServicesNavigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServicesTest extends AppTestBase {

	@Test
	public void branchThenCompanyListWithRatings() {
		startAtHome();
		click(icon(main.mainField, "Где поесть"));
		assertTrue(screen() instanceof ServicesNavigation.ServiceBranchView);
		assertEquals("Где поесть", title());
		// The bracketed numbers count companies in each sub-branch, nested branches included, as
		// Api.branch computes them.
		assertEquals(Arrays.asList("Кафе и кофейни (3)", "Рестораны (1)", "Доставка еды (1)"), texts(main.mainField));

		clickItem(list(), "Кафе и кофейни");
		assertTrue(screen() instanceof ServicesNavigation.FirmsView);
		assertEquals("Кафе и кофейни", title());
		List<Float> ratings = new ArrayList<Float>();
		ListAdapter rows = list().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so each bar read belongs to
			// row i.
			RatingBar bar = (RatingBar) rows.getView(i, null, list()).findViewById(R.id.list_item_company_rating);
			// A hidden bar marks a company without reviews and is stored as null, keeping the list
			// aligned with the rows.
			ratings.add(bar.getVisibility() == View.VISIBLE ? bar.getRating() : null);
		}
		assertEquals(Arrays.asList(4.5f, 4f, null), ratings);
		// The first text in the main field is the list's subtitle with the company count.
		assertEquals("Компаний: 3", texts(main.mainField).get(0));
		assertTrue(texts(list()).get(2).startsWith("Кафе «Вясёлка»"));

		clickItem(list(), "Кофейня «Зерно»");
		assertTrue(screen() instanceof Company.CompanyView);
		assertEquals("Кофейня «Зерно»", title());
	}
}
