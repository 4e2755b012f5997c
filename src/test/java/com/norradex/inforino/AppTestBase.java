package com.norradex.inforino;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.inforino.views.Icons;
import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.ScreenFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Shared set-up: one stub server per test JVM, reached through the server.address setting, and
 * Main started as a phone would start it, with external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static StubServer server = StubServer.start(0);
	static {
		System.setProperty("server.address", "http://127.0.0.1:" + server.port());
	}

	protected Main main;

	@Before
	public void resetApp() {
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps these in statics, which outlive one test's activity.
		Params.params.settings = null;
		ScreenFactory.Clear();
		MyViewBase.current_view = null;
	}

	/** Starts Main and waits for its first screen. */
	protected void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> main.mainField != null && !loading());
	}

	/** Starts Main with a stored country and town, so it opens that town's home. */
	protected void startAtHome() {
		prefs().edit().putString("user_country_id", "1").putString("user_town_id", "1")
				.putString("user_town_name", "Москва").commit();
		start();
	}

	/** Starts at the town's home with the device logged in as the user, and opens the private zone. */
	protected void openPrivateZone(String userId) {
		startAtHome();
		server.store().sessions.put(Params.params.devID.getValue(), userId);
		click(main.topLeftButton);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PutevkiPrefs", Context.MODE_PRIVATE);
	}

	/** Clicks the view and waits until the work it starts has ended. */
	protected static void click(View v) {
		assertTrue("click handled", v.performClick());
		settle();
	}

	/** Presses the back key and waits for the screen it brings back. */
	protected void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	protected static void settle() {
		waitFor(() -> !loading());
	}

	protected static MyViewBase screen() {
		return MyViewBase.current_view;
	}

	protected String title() {
		return main.mainTitleText.getText().toString();
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** True while a loading dialog is on screen. */
	protected static boolean loading() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof MyDialogs.LoadingDialog && d.isShowing();
	}

	/** The list of the current list screen. */
	protected ListView list() {
		return (ListView) main.mainField.findViewById(R.id.list);
	}

	/** Row i of the current list, as its adapter draws it. */
	protected View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	/** The texts of each row of the current list, joined by spaces. */
	protected List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			out.add(String.join(" ", texts(row(i))));
		return out;
	}

	/** Clicks the first row of the list whose texts contain the text, as a tap on it would. */
	protected static void clickItem(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (String t : texts(row))
				if (t.contains(text)) {
					list.performItemClick(row, i, i);
					settle();
					return;
				}
		}
		fail("no row with " + text);
	}

	/** The first icon under the view whose caption is the text. */
	protected static Icons.Icon icon(View v, String text) {
		if (v instanceof Icons.Icon && text.equals(((Icons.Icon) v).item.content))
			return (Icons.Icon) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Icons.Icon found = icon(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every text shown under the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof Icons.Icon)
			out.add(((Icons.Icon) v).item.content);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
