/*
 * Exercises login from the account button. A wrong password keeps the dialog open with a toast.
 * The right one opens the private zone and records a session for the device ID, and logout returns
 * home and empties the sessions. Password restore needs a non-blank e-mail, and registration reads
 * its captcha answer straight from the stub server's store. Login.OnSuccess is also called
 * directly to see how each login_status is handled.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.norradex.inforino.privatezone.Login;
import com.norradex.inforino.privatezone.PrivateZone;
import com.norradex.inforino.views.CinemaSchedule;
import com.norradex.inforino.views.HomeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Shared start for the dialog tests; it asserts the login dialog is showing so later steps
	 * never type into a dialog that is not there.
	 */
	private Dialog openLoginDialog() {
		startAtHome();
		click(main.topLeftButton);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDialogs.LoginDialog && d.isShowing());
		return d;
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	@Test
	public void accountButtonWrongPasswordThenLoginThenLogoutToHome() {
		Dialog d = openLoginDialog();
		type(d, R.id.login_dialog_login, "demo@inforino.test");
		type(d, R.id.login_dialog_pass, "wrong");
		click(d.findViewById(R.id.login_dialog_login_btn));
		assertEquals("Неверно задан пароль/логин", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// Sets a known password on user 1 first, so the next attempt is right whatever the store
		// held before.
		server.store().users.get("1").password = "kiwi+lime7";
		type(d, R.id.login_dialog_pass, "kiwi+lime7");
		click(d.findViewById(R.id.login_dialog_login_btn));
		assertFalse(d.isShowing());
		assertTrue(screen() instanceof PrivateZone.PrivateZoneView);
		assertTrue(texts(main.mainField).contains("Иван Петров"));
		// The server's session map is keyed by the device ID the app sends and holds the logged-in
		// user's ID.
		assertEquals("1", server.store().sessions.get(Params.params.devID.getValue()));

		click(main.mainField.findViewById(R.id.private_zone_logout));
		assertTrue(screen() instanceof HomeView);
		assertEquals("Москва", title());
		assertTrue(server.store().sessions.isEmpty());
	}

	@Test
	public void restorePasswordAndRegisterWithCaptcha() {
		Dialog d = openLoginDialog();
		// A single space serves as a blank e-mail; the toast shows restore refuses it.
		type(d, R.id.login_dialog_login, " ");
		click(d.findViewById(R.id.login_dialog_restore_password_btn));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("введите Ваш e-mail"));
		type(d, R.id.login_dialog_login, "anna@inforino.test");
		click(d.findViewById(R.id.login_dialog_restore_password_btn));
		assertEquals("Новый пароль отправлен на anna@inforino.test", ShadowToast.getTextOfLatestToast());
		assertNotEquals("anna123", server.store().users.get("2").password);

		click(d.findViewById(R.id.login_dialog_register_btn));
		Dialog reg = ShadowDialog.getLatestDialog();
		assertTrue(reg instanceof MyDialogs.RegisterDialog && reg.isShowing());
		// The captcha image arrives asynchronously, so typing waits until it has been set as the
		// view's background.
		waitFor(() -> reg.findViewById(R.id.dialog_register_captcha_id).getBackground() != null);
		type(reg, R.id.register_dialog_name, "Пётр");
		type(reg, R.id.register_dialog_email, "petr@inforino.test");
		// Takes the first captcha the store holds, which is the one issued for this dialog as long
		// as only one exists.
		type(reg, R.id.register_dialog_captcha, server.store().captchas.values().iterator().next());
		click(reg.findViewById(R.id.register_dialog_register_btn));
		assertFalse(reg.isShowing());
		assertEquals("Пётр", server.store().userByEmail("petr@inforino.test").name);
	}

	@Test
	public void loginStatusesOkWithRefErrAndNull() {
		startAtHome();
		Login login = new Login(Login.Action.login);
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDialogs.LoginDialog && d.isShowing());

		// An OK status with a FILMS ref closes the login dialog and opens the films list.
		login.OnSuccess(info("OK", "FILMS"));
		settle();
		assertFalse(d.isShowing());
		assertTrue(screen() instanceof CinemaSchedule.FilmsList);

		AlertDialog before = null;
		// Both Err and a null status must raise an alert titled Ошибка; comparing with the
		// previous alert proves the second one is a new dialog, not the first one seen again.
		for (String status : new String[] {"Err", null}) {
			login.OnSuccess(info(status, null));
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, error);
			assertEquals("Ошибка", shadowOf(error).getTitle().toString());
			before = error;
		}
	}

	private static DataTypes.UserInfo info(String status, String ref) {
		DataTypes.UserInfo i = new DataTypes.UserInfo();
		i.login_status = status;
		i.ref = ref;
		return i;
	}
}
