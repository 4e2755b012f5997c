/*
 * Checks the jobs flows against the stub server. Choosing the job-seeker type in the choice dialog
 * opens the vacancy sections, and a section lists offers. An offer opens a dialog whose call
 * button asks to dial the HR number. The private zone's More page opens the user's own CV in that
 * same offer dialog. Each JobParam's type string maps back to its constant.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.norradex.inforino.views.Job;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class JobsTest extends AppTestBase {

	@Test
	public void jobIconThenEmployersSectionsOffersAndCall() {
		startAtHome();
		click(icon(main.mainField, "Работа"));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof MyDialogs.DialogSelectJobOffersType);
		click(choice.findViewById(R.id.dialog_job_cv_loiking_for_a_job));
		// The choice dialog must close once a type is picked, before the sections screen is
		// checked.
		assertFalse(choice.isShowing());
		assertTrue(screen() instanceof Job.JobsSectionView);
		assertEquals("Вакансии", title());
		clickItem(list(), "IT и связь");
		assertTrue(screen() instanceof Job.JobOffersListView);
		clickItem(list(), "Программист Java");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof MyDialogs.JobOfferDialog && offer.isShowing());
		assertTrue(texts(offer.findViewById(R.id.dialog_std_content)).toString().contains("от 200 000 руб."));
		click(offer.findViewById(R.id.dialog_job_offer_call_button));
		assertEquals("Набрать номер 88005550000 (HR)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void myCvFromPrivateZoneMore() {
		openPrivateZone("1");
		clickItem((ListView) main.mainField.findViewById(R.id.pzone_menu), "Ещё");
		click(main.mainField.findViewById(R.id.pzone_more_my_cv_button));
		Dialog cv = ShadowDialog.getLatestDialog();
		assertTrue(cv instanceof MyDialogs.JobOfferDialog && cv.isShowing());
		assertTrue(texts(cv.findViewById(R.id.dialog_std_content)).contains("Frontend-разработчик"));
	}

	@Test
	public void jobParamTypeStringsRoundTrip() {
		assertEquals("1", Job.JobParam.lookingForJob.getType());
		assertEquals("2", Job.JobParam.lookingForEmployers.getType());
		// assertSame rather than assertEquals: fromString must return the very constant whose type
		// string it was given, for every value.
		for (Job.JobParam p : Job.JobParam.values())
			assertSame(p, Job.JobParam.fromString(p.getType()));
	}
}
