/*
 * Tests the private zone's profile tools against the stub server. The profile editor renames the
 * user and picks a birthdate through a date picker, and saving sends both to the server. The
 * change-password dialog refuses a short pair, then an unequal pair, before saving an equal one.
 * Tapping the avatar asks for an image, and the returned file is uploaded and shown.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.inforino.privatezone.PrivateZone;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ProfileTest extends AppTestBase {

	@Test
	public void line1OpensProfileThenBirthdatePickedAndSaved() {
		openPrivateZone("1");
		click(main.mainField.findViewById(R.id.private_zone_line1));
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile instanceof MyDialogs.EditProfile);
		TextView name = profile.findViewById(R.id.dialog_edit_profile_name);
		assertEquals("Иван", name.getText().toString());
		name.setText("Пётр");
		TextView birthdate = profile.findViewById(R.id.dialog_edit_profile_birthdate);
		click(birthdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 here, so 4 is May and the server should end up with 1990-05-15.
		picker.updateDate(1990, 4, 15);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// The expected text uses the device's own date format, so the check holds in any locale.
		String may15 = DateFormat.getDateFormat(main).format(new GregorianCalendar(1990, 4, 15).getTime());
		assertEquals(may15, birthdate.getText().toString());

		click(profile.findViewById(R.id.dialog_edit_profile_save));
		assertFalse(profile.isShowing());
		assertFalse(main.isFinishing());
		assertTrue(screen() instanceof PrivateZone.PrivateZoneView);
		Store.User ivan = server.store().users.get("1");
		Calendar saved = Calendar.getInstance();
		// The server keeps the birthdate in seconds since the epoch, hence the multiplication by
		// 1000 for Calendar.
		saved.setTimeInMillis(Long.parseLong(ivan.birthdate) * 1000);
		assertEquals("Пётр 1990-05-15", ivan.name + " " + DateFormat.format("yyyy-MM-dd", saved));
	}

	@Test
	public void changePasswordRefusesShortAndUnequal() {
		openPrivateZone("1");
		clickItem((ListView) main.mainField.findViewById(R.id.pzone_menu), "Сменить пароль");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDialogs.ChangePasswordDialog);
		// Each row is new password, repeat, expected toast: abc has 3 characters, under the 6
		// minimum; secret1 and secret2 differ; the equal pair shows no toast.
		String[][] tries = {{"abc", "abc", "Длина пароля должна быть не менее 6-ти символов."},
				{"secret1", "secret2", "Введенные пароли не совпадают"}, {"secret1", "secret1", null}};
		for (String[] t : tries) {
			((TextView) d.findViewById(R.id.dialog_change_password_new_password)).setText(t[0]);
			((TextView) d.findViewById(R.id.dialog_change_password_password_repeat)).setText(t[1]);
			// Reset so a try with no toast reads as null, not the previous try's text.
			ShadowToast.reset();
			click(d.findViewById(R.id.dialog_change_password_save_button));
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		// Only the last, valid try closes the dialog and stores the password.
		assertFalse(d.isShowing());
		assertEquals("secret1", server.store().users.get("1").password);
	}

	@Test
	public void newAvatarPickedUploadedAndShown() throws Exception {
		openPrivateZone("1");
		ImageView avatar = main.mainField.findViewById(R.id.private_zone_avatar);
		click(avatar);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());

		// A 40x30 PNG filled with red is written to a temp file and returned as the picked image,
		// so the shown avatar can be checked by colour.
		File png = File.createTempFile("avatar", ".png");
		png.deleteOnExit();
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 40, 30);
		ImageIO.write(red, "png", png);
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		// The user's photo ID must name a stored picture, proving the upload reached the server.
		assertTrue(server.store().pictures.containsKey(server.store().users.get("1").photoId));
		// Pixel (5, 5) lies inside the red fill, so red there means the uploaded image is the one
		// displayed.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
	}
}
