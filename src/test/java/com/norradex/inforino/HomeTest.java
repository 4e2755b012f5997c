/*
 * Tests the town home screen. The bottom buttons and the icon pages of the flipper are checked,
 * with a swipe to the banner page. The title menu changes town or country. The icon grid's sizing
 * math is checked through the private Icons.Init. The grid test must call Init before measuring an
 * icon, because the measured size follows the last grid computed.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.norradex.inforino.views.CinemaSchedule;
import com.norradex.inforino.views.CountryTowns;
import com.norradex.inforino.views.FlipView;
import com.norradex.inforino.views.HotPies;
import com.norradex.inforino.views.Icons;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

	@Test
	public void bottomButtonsThenIconAndBannerPagesBySwipe() {
		startAtHome();
		// Bottom panel buttons, in layout order.
		assertEquals(Arrays.asList("Где поесть", "Такси", "Кино", "Сообщения"), texts(main.findViewById(R.id.bottom_panel)));

		FlipView flipper = swipe();
		// The second page holds the two banners.
		assertEquals(Arrays.asList("Горячие пироги", "Кино"), texts(flipper.getCurrentView()));
		click(main.findViewById(R.id.home_banner_hotpies));
		assertTrue(screen() instanceof HotPies.HotPiesSectionsView);
		assertEquals("Горячие предложения", title());

		back();
		swipe();
		click(main.findViewById(R.id.home_banner_cinema));
		assertTrue(screen() instanceof CinemaSchedule.FilmsList);
		assertEquals("Кино", title());
	}

	/** Drags the home flipper's first page to the right, which shows the next page. */
	private FlipView swipe() {
		// The swipe always starts on the first page.
		FlipView flipper = (FlipView) main.findViewById(R.id.home_flipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(Arrays.asList("Где поесть", "Финансы", "Красота и здоровье", "Развлечения", "Такси",
				"Ресторан «Пушкинъ»", "Горячие предложения", "Кино", "Работа", "Банкоматы", "Обмен валют"),
				texts(flipper.getCurrentView()));
		// A down, four moves and an up, 200 px to the right in all (x from 20 to 220), at a fixed
		// y.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		int[] xs = {20, 60, 120, 160, 220, 220};
		for (int i = 0; i < actions.length; i++)
			flipper.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], xs[i], 100, 0));
		// The page change is waited for before the index is read.
		settle();
		assertEquals(1, flipper.getDisplayedChild());
		return flipper;
	}

	@Test
	public void titleMenuChangesTownOrCountry() {
		startAtHome();
		click(main.mainTitleText);
		// The change-town button lists the stored country's towns under the country's name.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_change_town_button));
		assertTrue(screen() instanceof CountryTowns.TownsView);
		assertEquals("Россия", title());
		assertEquals(Arrays.asList("Москва", "Санкт-Петербург", "Тверь"), texts(main.mainField));

		click(icon(main.mainField, "Москва"));
		click(main.mainTitleText);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_change_country_button));
		assertTrue(screen() instanceof CountryTowns.CountriesView);
		// Changing country clears the stored country id and shows every country.
		assertEquals("", prefs().getString("user_country_id", ""));
		assertEquals(Arrays.asList("Россия", "Беларусь"), texts(main.mainField));
	}

	@Test
	public void iconGridHoldsWholeCellsWidenedToShareTheRest() throws Exception {
		start();
		float pad = main.getResources().getDimension(R.dimen.icontext_icon_padding);
		Paint paint = new Paint();
		paint.setTextSize(main.getResources().getDimension(R.dimen.icontext_text_fs));
		// A cell is the 64 px icon plus padding on both sides; its height adds one text line,
		// descent minus the negative ascent.
		int cellW = (int) (64 + 2 * pad), cellH = (int) (64 + 2 * pad - paint.ascent() + paint.descent());

		// A field one pixel short of 5 cells wide and 3 cells high holds 4 whole columns and 2
		// rows, returned as {2, 4}.
		assertArrayEquals(new int[] {2, 4}, grid(4 * cellW + cellW - 1, 3 * cellH - 1));
		Icons.Icon.Data data = new Icons.Icon.Data();
		data.icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Icons.Icon icon = new Icons.Icon(data, null);
		icon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Spare space is shared: each column gets (5*cellW-1)/4 px and each row (3*cellH-1)/2 px,
		// and the icon measures to the last Init's cell.
		assertEquals((5 * cellW - 1) / 4, icon.getMeasuredWidth());
		assertEquals((3 * cellH - 1) / 2, icon.getMeasuredHeight());
		// A field exactly one cell wide and three high gives 3 rows of 1.
		assertArrayEquals(new int[] {3, 1}, grid(cellW, 3 * cellH));
	}

	/** Icons.Init's {rows, columns} for a field of that size and 64 px icons. */
	private static int[] grid(int width, int height) throws Exception {
		// Init is private, so it is reached by reflection; its result carries row_cnt and col_cnt.
		Method init = Icons.class.getDeclaredMethod("Init", int.class, int.class, int.class);
		init.setAccessible(true);
		// The null receiver works only because Init is static.
		Object size = init.invoke(null, width, height, 64);
		Field rows = size.getClass().getDeclaredField("row_cnt"), cols = size.getClass().getDeclaredField("col_cnt");
		rows.setAccessible(true);
		cols.setAccessible(true);
		return new int[] {rows.getInt(size), cols.getInt(size)};
	}
}
