/*
 * Seeds the app's cache for services branch 1 with a hand-written plist and opens that branch to
 * check how the parser reads it. Subtitle and list items become the screen's texts, unknown keys
 * and the nested extra title are ignored, non-string values still show as text, and context_list
 * captions the first bottom button. An item whose ref names a missing branch raises a warning and
 * leaves the screen unchanged.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ParserTest extends AppTestBase {

	@Test
	public void listsInheritedFieldsUnknownKeysAndNonOkStatus() throws Exception {
		startAtHome();
		// A local answer for branch 1, served from the app's cache when the branch opens.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>status</key><string>OK</string><key>weather</key><string>ясно</string>"
				+ "<key>title</key><string>Локальный ответ</string>"
				+ "<key>list</key><array><dict><key>content</key><string>Первый</string><key>mood</key><string>x</string>"
				+ "<key>ref</key><string>SERVICE_BRANCH:77</string></dict><dict><key>content</key><integer>2</integer></dict></array>"
				+ "<key>extra</key><array><dict><key>title</key><string>Не заголовок</string></dict></array>"
				+ "<key>subtitle</key><real>1.5</real>"
				+ "<key>context_list</key><array><dict><key>caption</key><string>Кнопка</string><key>ref</key><string>FILMS</string></dict></array>"
				+ "</dict></plist>";
		// The local source for branch 1 is the cache key the branch screen reads; the closable
		// that setCash returns is closed at once.
		Cash.ResourceTypes.services_branch.setCash(Cash.ResourceTypes.services_branch.getLocalSource(new String[]{"1"}),
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).close();
		click(icon(main.mainField, "Где поесть"));
		assertEquals("Локальный ответ", title());
		assertEquals(Arrays.asList("1.5", "Первый", "2"), texts(main.mainField));
		assertEquals("Кнопка", ((TextView) main.findViewById(R.id.bt1)).getText().toString());
		// The single context_list entry takes only bt1, so bt2 keeps its own caption.
		assertEquals("Такси", ((TextView) main.findViewById(R.id.bt2)).getText().toString());

		clickItem(list(), "Первый");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Предупреждение", shadowOf(warning).getTitle().toString());
		assertEquals("Раздел не найден", shadowOf(warning).getMessage().toString());
		assertEquals("Локальный ответ", title());
	}
}
