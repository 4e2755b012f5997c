/*
 * Tests the film screens. The home cinema banner opens the film list, and a film's schedule is
 * switched by day through the title menu. The same menu opens a map of the film's cinemas. A
 * film's description links to a cinema's own schedule. Dates on screen are compared with day(),
 * which formats the test's clock as dd.MM.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CinemaTest extends AppTestBase {

	@Test
	public void filmsScheduleByDayMapAndLinkToCinemaSchedule() {
		startAtHome();
		click(main.mainField.findViewById(R.id.home_banner_cinema));
		assertEquals("Кино", title());
		clickItem(list(), "Космический рейс");
		assertEquals("Космический рейс", title());
		// A film opens on today's schedule, with the date in the header.
		assertTrue(texts(main.mainField).get(0).startsWith("Сегодня, " + day(0)));

		Dialog days = chooser();
		// The today choice is hidden while today is the day shown.
		assertEquals(View.GONE, days.findViewById(R.id.dialog_choose_cinema_schedule_today).getVisibility());
		click(days.findViewById(R.id.dialog_choose_cinema_schedule_tomorrow));
		List<String> t = texts(main.mainField);
		assertEquals("Завтра, " + day(1), t.get(0));
		// Tomorrow, the Октябрь cinema has three sessions; on the day after, it has two.
		assertTrue(t.toString(), t.contains("Кинотеатр «Октябрь»\n11:00 16:40 20:30"));
		click(chooser().findViewById(R.id.dialog_choose_cinema_schedule_day_after_tomorrow));
		assertTrue(texts(main.mainField).contains("Кинотеатр «Октябрь»\n16:40 20:30"));
		click(chooser().findViewById(R.id.dialog_choose_cinema_schedule_map));
		Intent map = shadowOf(main).getNextStartedActivity();
		// The map choice starts the addresses map and passes the film's search parameters as an
		// extra.
		assertEquals(ActivityAddressesOnMap.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("filmSearchParams").startsWith("f2_d2_t"));

		back();
		assertEquals("Кино", title());
		// Read more on the first film row opens a dialog headed О фильме.
		click(list().getChildAt(0).findViewById(R.id.list_item_cinema_read_more));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(texts(about.findViewById(R.id.dialog_std_content)).contains("О фильме"));
		View text = about.findViewById(R.id.dialog_show_text_content);
		assertTrue(texts(text).get(0).startsWith("Семейная драма"));
		// Clicking the description follows its link, to a cinema's schedule for today.
		click(text);
		assertEquals("Кинотеатр «Октябрь»", title());
		assertTrue(texts(main.mainField).get(0).startsWith("Сегодня, " + day(0)));
	}

	/**
	 * Taps the title, which on these screens opens the day chooser, and returns that dialog.
	 */
	private Dialog chooser() {
		click(main.mainTitleText);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Formats today plus d days as dd.MM, e.g. d = 1 gives tomorrow.
	 */
	private static String day(int d) {
		return LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("dd.MM"));
	}
}
