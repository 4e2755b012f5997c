/*
 * Tests private-zone messaging against the stub server. The thread list marks unread threads, and
 * opening one shows incoming bubbles on the left and own ones on the right and marks them read.
 * Sending checks for empty text, stores the message and clears the box. The news-checker service
 * the private zone launched is then started, its notification awaited, a reply posted straight to
 * the server and the notification's intent fed back to refresh the open thread.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norradex.inforino.privatezone.InforinoNewsChecker;
import com.norradex.inforino.privatezone.PrivateZone;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class MessagesTest extends AppTestBase {

	private void openThreads() {
		openPrivateZone("1");
		click(main.findViewById(R.id.bt3));
		assertTrue(screen() instanceof PrivateZone.MessageThreadView);
	}

	/**
	 * Returns the row's new-message bitmap, or null when the mark holds no bitmap drawable, as for
	 * a read thread.
	 */
	private Bitmap mark(int i) {
		Drawable d = ((ImageView) row(i).findViewById(R.id.list_item_thread_view_new_message_mark)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * The gravity in the bubble's layout params tells which side the message sits on.
	 */
	private int side(int i) {
		return ((LinearLayout.LayoutParams) row(i).findViewById(R.id.my_list_wicon_item).getLayoutParams()).gravity;
	}

	@Test
	public void threadsWithUnreadMarkThenBubblesThenSend() {
		openThreads();
		assertTrue(texts(row(0)).toString().contains("Анна Смирнова"));
		assertNotNull(mark(0));
		assertNull(mark(1));

		clickItem(list(), "Анна Смирнова");
		assertTrue(screen() instanceof PrivateZone.MessagesView);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals(Gravity.LEFT, side(0));
		assertEquals(Gravity.RIGHT, side(1));
		assertTrue(server.store().messages.get(2).read);

		View send = main.mainField.findViewById(R.id.pzone_messages_view_send);
		click(send);
		assertEquals("Необходимо ввести ссообщение", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) main.mainField.findViewById(R.id.pzone_messages_view_new_message);
		edit.setText("Да, в субботу!");
		click(send);
		List<Store.Message> all = server.store().messages;
		Store.Message sent = all.get(all.size() - 1);
		// The newest stored message must go from user 1 to user 2 with exactly the typed text.
		assertEquals("1>2 Да, в субботу!", sent.from + ">" + sent.to + " " + sent.text);
		assertTrue(texts(row(3)).contains("Да, в субботу!"));
		assertEquals(Gravity.RIGHT, side(3));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void newsCheckerNotifiesAndNewIntentRefreshesThread() throws Exception {
		openThreads();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(InforinoNewsChecker.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start ID 1; the service then polls by itself, so
		// the notification is awaited rather than triggered.
		InforinoNewsChecker checker = Robolectric.buildService(InforinoNewsChecker.class, started).create().startCommand(0, 1).get();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals("У вас новые сообщение", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("new_messages", news.getAction());

		clickItem(list(), "Анна Смирнова");
		// Registers a session ANNA for user 2, so the raw HTTP request below is sent as user 2.
		server.store().sessions.put("ANNA", "2");
		new URL("http://127.0.0.1:" + server.port() + "/post_message/1/?devID=ANNA&message="
				+ URLEncoder.encode("До встречи", "UTF-8")).openStream().close();
		// Handing the notification's new_messages intent back to the activity makes the open
		// thread reload, so the reply shows as the fourth row.
		main.onNewIntent(news);
		settle();
		assertTrue(texts(row(3)).contains("До встречи"));

		// The checker polls forever; holding its lock parks it, so it polls in no later test.
		Thread park = new Thread(() -> {
			synchronized (checker) {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
				}
			}
		});
		park.setDaemon(true);
		park.start();
	}
}
