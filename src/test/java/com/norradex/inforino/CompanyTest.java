/*
 * Tests company screens and the adapters that draw company rows. The first test walks from the
 * home icon to a coffee shop's card and checks its details. It then toggles the description with
 * the title, uses the dial button, and opens a photo full-screen. It also follows two entries of
 * the card's menu. Expected texts come from the stub server's store, so they follow its data.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.inforino.DataTypes.DigestPage.DigestItem;
import com.norradex.inforino.views.MyList;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends AppTestBase {

	@Test
	public void cardShowsDetailsTogglesDescriptionCallsOpensPhotosAndMenu() {
		startAtHome();
		click(icon(main.mainField, "Где поесть"));
		clickItem(list(), "Кафе и кофейни");
		clickItem(list(), "Зерно");
		assertEquals("Кофейня «Зерно»", title());
		// Today's hours are taken from the store's week array, which starts with Monday.
		// getValue() gives 1 for Monday, so Sunday (7) reads index 6.
		String hours = server.store().companies.get("1").week[LocalDate.now().getDayOfWeek().getValue() - 1];
		List<String> t = texts(main.mainField);
		assertTrue(t.toString(), t.contains("Сегодня: " + hours));
		assertTrue(t.contains("Наш адрес (3)"));
		assertTrue(t.contains("Отзывы (3)"));
		assertTrue(t.contains("Информация предоставлена компанией"));
		// A review row starts with the author and ends with the text.
		assertTrue(t.stream().anyMatch(s -> s.startsWith("Иван Петров") && s.endsWith("персонал приветливый.")));
		String desc = server.store().companies.get("1").desc;
		// The description is hidden when the card opens.
		assertFalse(t.contains(desc));

		// Each title tap toggles the description: the first tap shows it, the second hides it
		// again.
		click(main.mainTitleText);
		assertTrue(texts(main.mainField).contains(desc));
		click(main.mainTitleText);
		assertFalse(texts(main.mainField).contains(desc));

		// The top-right button asks before dialling the company's main number.
		click(main.findViewById(R.id.main_layout_top_right_button));
		assertEquals("Набрать номер 84951110001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ViewGroup photos = main.mainField.findViewById(R.id.my_gallery_container);
		// The gallery shows one view per photo; the second one opens photo p2.
		assertEquals(3, photos.getChildCount());
		click(photos.getChildAt(1));
		Intent photo = shadowOf(main).getNextStartedActivity();
		assertEquals("p2", photo.getStringExtra("photoId"));
		ImageView picture = Robolectric.buildActivity(ActivityViewPhoto.class, photo).setup().get()
				.findViewById(R.id.activity_view_photo_image_view);
		// The picture loads in the background, so the test waits until a bitmap is set.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// The bitmap keeps the photo's 4:3 shape, within 0.02.
		assertEquals(4 / 3f, b.getWidth() / (float) b.getHeight(), 0.02);

		ListView menu = main.mainField.findViewById(R.id.company_description_items);
		// Menu labels carry item counts, and each entry opens a list under the company's title.
		clickItem(menu, "Услуги и цены (3)");
		assertEquals("Кофейня «Зерно»", title());
		assertTrue(rows().contains("180 руб. Капучино"));
		// Back returns to the card before the second menu entry is tried.
		back();
		clickItem(menu, "Горячие предложения (2)");
		assertTrue(rows().contains("Второй кофе в подарок до 12:00"));
	}

	/**
	 * Rows are recycled: a view first drawn for an item with a ref and an icon is then redrawn for
	 * a plain item, which must leave nothing of the first.
	 */
	@Test
	public void recycledRowsKeepNoRefArrowOrIconOfTheItemBefore() {
		startAtHome();
		MyList.SwitchAdapter menu = new MyList.SwitchAdapter(new ArrayList<>(List.of(
				new DataTypes.SwitchData("Услуги и цены", "COMPANY_SERVICES:1"), new DataTypes.SwitchData("Без ссылки", null))));
		// Row 1 drawn into row 0's view must end with no tag.
		assertNull(menu.getView(1, menu.getView(0, null, null), null).getTag());

		DigestItem firm = new DigestItem(), plain = new DigestItem();
		firm.content = "Зерно";
		firm.ref = "COMPANY:1";
		firm.iconId = "b1";
		plain.content = "Без ссылки";
		MyList.CompanyAdapter firms = new MyList.CompanyAdapter(new ArrayList<>(List.of(firm, plain)));
		View row = firms.getView(0, null, null);
		TextView text = row.findViewById(R.id.list_item_company_content);
		// The icon b1 loads in the background; the test waits until it is set as the left compound
		// drawable.
		waitFor(() -> text.getCompoundDrawables()[0] != null);
		firms.getView(1, row, null);
		// All four compound drawables are cleared, both icon and arrow.
		assertArrayEquals(new Drawable[4], text.getCompoundDrawables());
	}

	/**
	 * A company without a description answers the title tap with a toast, and its description view
	 * stays gone.
	 */
	@Test
	public void companyWithoutDescriptionSaysSo() {
		startAtHome();
		click(icon(main.mainField, "Красота и здоровье"));
		clickItem(list(), "Аптеки");
		clickItem(list(), "Здоровье");
		click(main.mainTitleText);
		assertEquals("Для этой компании нет описания", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.mainField.findViewById(R.id.company_desc).getVisibility());
	}
}
