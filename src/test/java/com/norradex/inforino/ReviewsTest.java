/*
 * Opens a company's reviews from its card, then clicks the title to add one. With no session the
 * login dialog comes first, and a successful login goes straight on to the review form. Sending
 * without text gives a toast. With text and a rating of 4 the form closes, a thank-you alert shows
 * and the server stores the review under company 2 with the user's full name.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norradex.inforino.views.ReviewsView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ReviewsTest extends AppTestBase {

	@Test
	public void reviewsListThenLoginOpensFormThenReviewSent() {
		startAtHome();
		click(icon(main.mainField, "Ресторан «Пушкинъ»"));
		click(main.mainField.findViewById(R.id.company_review));
		assertTrue(screen() instanceof ReviewsView);
		assertTrue(texts(row(0)).get(0).contains("Прекрасная кухня и атмосфера."));

		click(main.mainTitleText);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof MyDialogs.LoginDialog);
		((EditText) login.findViewById(R.id.login_dialog_login)).setText("demo@inforino.test");
		((EditText) login.findViewById(R.id.login_dialog_pass)).setText("demo123");
		click(login.findViewById(R.id.login_dialog_login_btn));
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form instanceof MyDialogs.AddReviewDialog && form.isShowing());
		// Login must close its own dialog while the review form stays up.
		assertFalse(login.isShowing());

		click(form.findViewById(R.id.dialog_add_review_send_button));
		assertEquals("Напишите текст отзыва", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.dialog_add_review_text)).setText("Вкусные пельмени");
		((RatingBar) form.findViewById(R.id.dialog_add_review_rating)).setRating(4);
		click(form.findViewById(R.id.dialog_add_review_send_button));
		assertFalse(form.isShowing());
		assertEquals("Спасибо! Ваш отзыв опубликован.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<Store.Review> reviews = server.store().reviews;
		Store.Review r = reviews.get(reviews.size() - 1);
		// The rating is stored as a float, so 4 reads as 4.0.
		assertEquals("2 Иван Петров 4.0 Вкусные пельмени", r.companyId + " " + r.author + " " + r.mark + " " + r.text);

		// Once logged in, clicking the title opens the review form directly with no login dialog.
		click(main.mainTitleText);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogs.AddReviewDialog);
	}
}
