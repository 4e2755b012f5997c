/*
 * Starts Main, waits until the first screen has both texts and loaded icon pictures, prints the
 * title and every text, and saves a picture of the whole window. Native graphics mode is needed so
 * that drawing produces real pixels rather than an empty bitmap.
 */
package com.norradex.inforino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.inforino.views.Icons;
import com.norradex.inforino.views.MyViewBase;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -q test -Dtest=Start): Main against the stub server, its first
 * screen printed and drawn to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void run() throws IOException {
		start();
		// Icon pictures arrive on their own loader thread.
		waitFor(() -> texts(main.mainField).size() > 0 && iconsLoaded(main.mainField));
		System.out.println("Screen: " + MyViewBase.current_view.getMainTitle());
		for (String text : texts(main.mainLayout))
			System.out.println("  " + text);
		View root = main.getWindow().getDecorView();
		// The bitmap is sized to the decor view as it is currently laid out, so the shot shows the
		// whole window at its actual size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so Android ignores the quality argument of 100.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Searches the tree depth-first and stops at the first Icon whose item has no picture yet.
	 * Views that are neither icons nor groups count as loaded, so a tree with no icons at all
	 * passes.
	 */
	private static boolean iconsLoaded(View v) {
		if (v instanceof Icons.Icon)
			return ((Icons.Icon) v).item.icon != null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (!iconsLoaded(((ViewGroup) v).getChildAt(i)))
					return false;
		return true;
	}
}
