/*
 * Tests the on-disk cache under the inforino folder of external storage. It covers file names
 * built from a resource type and its arguments, reuse of a file while it is young, and a refetch
 * once it is old enough or when the cache is skipped. It also checks that a part-written file is
 * removed and that a town change purges town data but keeps pictures. Paths come from the same
 * getLocalSource the app uses, so a naming change moves test and app together.
 */
package com.norradex.inforino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norradex.inforino.Cash.ResourceTypes;
import com.norradex.inforino.ExternalTasks.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CacheTest extends AppTestBase {

	@Test
	public void answersAndPicturesKeptForTheirTtlAndCleanedOnTownChange() throws Exception {
		startAtHome();
		// home is town 1's services answer; picture is the big icon b1.
		File home = file(ResourceTypes.services, "1"), picture = file(ResourceTypes.icons_big, "b1");
		// Waiting for the icon's bitmap makes sure its file exists before its time is changed.
		waitFor(() -> icon(main.mainField, "Где поесть").item.icon != null);
		// Exactly one hour ago, truncated to whole seconds so the stored time can equal it
		// exactly; for example, now = 7200500 ms gives 3600000.
		long past = (System.currentTimeMillis() / 1000 - 3600) * 1000;
		assertTrue(picture.setLastModified(past));
		// The server's data is changed after home was cached.
		server.store().branches.remove("5");
		click(icon(main.mainField, "Где поесть"));
		back();
		// After back, home is built from its cached file, so the Такси icon is still there.
		assertNotNull("home read from its file", icon(main.mainField, "Такси"));


		click(main.mainTitleText);
		// The title menu's change-town button loads the town list, which is cached as towns/1.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_change_town_button));
		File towns = file(ResourceTypes.towns, "1");
		assertTrue(towns.exists());
		click(icon(main.mainField, "Тверь"));
		// Choosing another town deletes the old town's home answer and the town list, and writes
		// town 3's home.
		assertFalse(home.exists());
		assertFalse(towns.exists());
		assertTrue(file(ResourceTypes.services, "3").exists());
		// Picture files survive a town change with their modification time untouched, so the icon
		// was not downloaded again.
		assertEquals("picture kept, never fetched again", past, picture.lastModified());
	}

	/**
	 * Checks the device id, the URL and file names derived from it, and the age limits of a cached
	 * answer.
	 */
	@Test
	public void namesCarryTheDevIdAndFilesExpireAfterTheirTtl() throws Exception {
		start();
		String dev = Params.params.devID.getValue();
		// The device id is 32 upper-case hex digits, beginning with 1.
		assertTrue(dev, dev.matches("1[0-9A-F]{31}"));
		Params.params.settings = null;
		// Dropping the in-memory settings forces a reread, and the same id comes back, so it is
		// kept between reads.
		assertEquals(dev, Params.params.devID.getValue());
		assertEquals(System.getProperty("server.address") + "/reviews/42/?devID=" + dev,
				ResourceTypes.reviews.getRemoteSource(new String[] {"42"}));
		// Local names replace '/' and '?' with '@', so /reviews/42/?devID=X becomes
		// @reviews@42@@devID=X.
		assertEquals("@reviews@42@@devID=" + dev, ResourceTypes.reviews.getLocalSource(new String[] {"42"}));
		// Arguments are mapped the same way: the query a/b? appears as a@b@.
		assertEquals("@api_gateway@search@@query=a@b@&sectionId=0&userLocation=&devID=" + dev,
				ResourceTypes.search.getLocalSource(new String[] {"a/b?", "0", ""}));

		File countries = file(ResourceTypes.countries);
		Files.write(countries.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		// At nine minutes old the file is still fresh, so the cached text comes back unchanged.
		countries.setLastModified(System.currentTimeMillis() - 9 * 60000);
		assertEquals("kept", read(Downloader.downloadCash(true, null, ResourceTypes.countries)));
		// Passing false skips the cache and reads the server's country list.
		assertTrue("refresh without cache", read(Downloader.downloadCash(false, null, ResourceTypes.countries)).contains("Беларусь"));
		// The refresh replaced the file, so the marker text is written again.
		Files.write(countries.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		// At ten minutes old the file counts as expired, and the server answer is returned
		// instead.
		countries.setLastModified(System.currentTimeMillis() - 10 * 60000);
		assertTrue("expired", read(Downloader.downloadCash(true, null, ResourceTypes.countries)).contains("Беларусь"));

		// Yields ten bytes, then fails the way a dropped connection would.
		InputStream cut = new InputStream() {
			int n;
			@Override
			public int read() throws IOException {
				if (n++ < 10) return 'x';
				throw new IOException("connection lost");
			}
		};
		// setCash returns null on a failed copy, and the half-written file must not remain.
		assertNull(ResourceTypes.countries.setCash(countries.getName(), cut));
		assertFalse("a part-written file is no cache entry", countries.exists());
	}

	/**
	 * Builds the same path the app uses: external storage, then inforino, then the local name.
	 */
	private static File file(ResourceTypes type, String... values) throws Exception {
		return new File(new File(Environment.getExternalStorageDirectory(), "inforino"), type.getLocalSource(values));
	}

	private static String read(InputStream in) throws Exception {
		// try-with-resources closes the stream the cache handed out.
		try (InputStream s = in) {
			return new String(s.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
