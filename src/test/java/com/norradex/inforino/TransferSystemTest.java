/*
 * Exercises the refs behind the bottom buttons and list rows. These include a dial confirmation
 * built from a button caption, a toast for an unknown ref type, and refs that must not crash or
 * move the screen. A review row that does nothing when tapped is checked too, along with branch
 * and film refs reached from the home buttons.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.ReviewsView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransferSystemTest extends AppTestBase {

	@Test
	public void bottomRefsWithCaptionDialLabelUnknownAndNullRefs() {
		// Index 3 is the entry behind bt4; its ref type is unknown to the app, and the toast shows
		// the type followed by the caption.
		server.store().bottomButtons.set(3, new String[]{"Погода", "WEATHER"});
		startAtHome();
		click(main.findViewById(R.id.bt2));
		assertEquals("Набрать номер 84951234567 (Такси)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(main.findViewById(R.id.bt4));
		assertEquals("Unknown ref: WEATHER:Погода", ShadowToast.getTextOfLatestToast());
		// A bare "s" and an empty private ref must not throw, and the unchanged title shows that
		// neither moved the screen.
		TransferSystem.ParseRef("s");
		TransferSystem.ParseRef("private:");
		assertEquals("Москва", title());

		click(icon(main.mainField, "Ресторан «Пушкинъ»"));
		click(main.mainField.findViewById(R.id.company_review));
		MyViewBase reviews = screen();
		assertEquals(ReviewsView.class, reviews.getClass());
		Dialog latest = ShadowDialog.getLatestDialog();
		// A tapped review must open nothing: the same screen, no new dialog and, beyond the bt4
		// toast, no toast.
		clickItem(list(), "Прекрасная кухня");
		assertSame(reviews, screen());
		assertSame(latest, ShadowDialog.getLatestDialog());
		assertEquals(1, ShadowToast.shownToastCount());

		back();
		back();
		// bt1 and bt3 carry branch and film refs from the default bottom buttons.
		click(main.findViewById(R.id.bt1));
		assertEquals("Где поесть", title());
		click(main.findViewById(R.id.bt3));
		assertEquals("Кино", title());
	}
}
