/*
 * Tests friends in the private zone against the stub server's user store. Each test logs the
 * device in as a user, opens Друзья from the zone menu, and picks actions from the list dialog
 * that a row tap opens. Results are checked on both the screen and the server's friend and request
 * sets, which tests may edit beforehand.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.norradex.inforino.privatezone.PrivateZone;

import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class FriendsTest extends AppTestBase {

	private void openFriends(String userId) {
		openPrivateZone(userId);
		clickItem((ListView) main.mainField.findViewById(R.id.pzone_menu), "Друзья");
		assertTrue(screen() instanceof PrivateZone.FriendsView);
	}

	/**
	 * Picks an entry from the latest list dialog, the action menu that a tap on a row opens.
	 */
	private static void choose(String action) {
		clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), action);
	}

	@Test
	public void messageFromFriendsRowThenRemoveWithConfirmation() {
		openFriends("2");
		clickItem(list(), "Иван Петров");
		choose("Отправить сообщение");
		assertTrue(screen() instanceof PrivateZone.MessagesView);
		assertTrue(texts(main.mainField).contains("Привет, всё отлично. Сходим в кино?"));

		// From the messages screen, bt2 brings back the list that holds Иван Петров.
		click(main.findViewById(R.id.bt2));
		clickItem(list(), "Иван Петров");
		choose("Убрать из друзей");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Removal needs confirmation before it reaches the server.
		assertEquals("Вы уверены, что хотите удалить пользователя?", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(server.store().users.get("2").friends.isEmpty());
		// Removal is mutual: user 2 has no friends left, and user 1 no longer lists user 2.
		assertFalse(server.store().users.get("1").friends.contains("2"));
		assertTrue(screen() instanceof PrivateZone.FriendsView);
		// The find row stays after the last friend is removed.
		assertTrue(rows().contains("Найти друзей"));
		assertFalse(rows().toString().contains("Иван Петров"));
	}

	@Test
	public void findRefusesEmptyQueryThenAddSendsRequest() {
		openFriends("2");
		clickItem(list(), "Найти друзей");
		Dialog find = ShadowDialog.getLatestDialog();
		assertTrue(find instanceof MyDialogs.FindFriends);
		click(find.findViewById(R.id.search_button));
		// An empty query only shows a toast; the search screen does not open.
		assertEquals("Введите запрос поиска", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.search_request)).setText("олег");
		click(find.findViewById(R.id.search_button));
		assertTrue(screen() instanceof PrivateZone.FindFriendsView);
		clickItem(list(), "Олег Козлов");
		choose("Добавить в друзья");
		// Adding sends a request from user 2 into user 3's requests, without making them friends
		// yet.
		assertEquals(Set.of("2"), server.store().users.get("3").requests);
	}

	@Test
	public void requestsAcceptedOrDeclined() {
		// Users 1 and 2 stop being friends and user 2's request to user 1 is added, so the
		// requests row counts two.
		Store.User ivan = server.store().users.get("1");
		ivan.friends.remove("2");
		server.store().users.get("2").friends.remove("1");
		ivan.requests.add("2");
		openFriends("1");
		clickItem(list(), "Запросы в друзья (2)");
		assertTrue(screen() instanceof PrivateZone.FriendRequestsView);
		clickItem(list(), "Олег Козлов");
		choose("Подтвердить дружбу");
		clickItem(list(), "Анна Смирнова");
		choose("Отклонить запрос");
		// Accepting makes both sides friends; declining only drops the request.
		assertTrue(ivan.requests.isEmpty());
		assertEquals(Set.of("3"), ivan.friends);
		assertEquals(Set.of("1"), server.store().users.get("3").friends);
	}
}
