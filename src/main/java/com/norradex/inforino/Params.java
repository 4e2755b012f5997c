/*
 * Holds screen-derived size helpers and a set of string settings kept in the app's private
 * preferences. Each params constant reads and writes its own key, opening the preferences file
 * through Share.main on first use. devID is created on its first empty read, and clean blanks
 * every setting, so a new devID is made afterwards.
 */
package com.norradex.inforino;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Params {

	/**
	 * Cached result of getBigIconSize; 0 means not yet computed.
	 */
	static int bigIconSize = 0; 
	
	public static void clean() {

		for (params param : params.values()) {

			param.clean();

		}
	}

	/**
	 * Builds a 32-character upper-case hex id from 16 random bytes, then forces its first
	 * character to '1'.
	 */
	static String generateDevID() {

		// Create a secure random number generator
		SecureRandom sr = new SecureRandom();

		// Get 16 random bytes
		byte[] devid = new byte[16];

		sr.nextBytes(devid);

		// Make a HEx string
		StringBuilder devID = new StringBuilder();

		for (int i = 0; i < devid.length; ++i) {

			// Masking with 0xFF turns negative bytes into 0–255 so toHexString gives at most two
			// digits. A single digit is padded, so byte 0x0A becomes "0A".
			String s = Integer.toHexString(devid[i] & 0xFF);

			if (1 == s.length()) { devID.append('0'); }

			devID.append(s.toUpperCase());

		}

		// 1й символ заменяем на 1
		devID.setCharAt(0,'1');

		return devID.toString();

	}

	public static int getBigIconSize() {

		// Computed once from the display width, then reused. A 480-pixel width gives (int)(480 /
		// 4.9) = 97, kept as is. A 720-pixel width gives 146, which exceeds 100 and is replaced by
		// 115.
		if (bigIconSize == 0) {

			bigIconSize = (int) (Share.main.getWindowManager().getDefaultDisplay().getWidth() / 4.9);
			if (bigIconSize > 100)
				bigIconSize = 115;
		}
		return bigIconSize;

	}

	public static String getBigIconSizeS() {

		return Integer.toString(getBigIconSize());

	}

	public static String getNormalIconSizeS() {

		return Integer.toString((int) Share.main.getResources().getDimension(R.dimen.normal_icon_size));

	}

	public static String getGalleryImageHeight() {

		return Integer.toString(getGalleryImageHeightInt());

	}

	public static int getGalleryImageHeightInt() {

		return Share.main.getResources().getDimensionPixelOffset(R.dimen.myGalleryHeight);

	}

	public static int getBigGalleryImageWidth() {

		// Three quarters of the current display width in pixels, for example 600 for an 800-pixel
		// display; the same rule applies to height below.
		return (int) (Share.main.getWindowManager().getDefaultDisplay().getWidth() * 0.75);

	}

	public static int getBigGalleryImageHeight() {

		return (int) (Share.main.getWindowManager().getDefaultDisplay().getHeight() * 0.75);

	}


	public static int getUserAvatarHeight() {

		return  Share.main.getResources().getDimensionPixelOffset(R.dimen.pzone_avatar_height);

	}

	public static int getUserAvatarWidth() {

		return  Share.main.getResources().getDimensionPixelOffset(R.dimen.pzone_avatar_width);

	}



	public enum params {

		user_country_id("user_country_id"),
		user_town_id("user_town_id"),
		user_town_name("user_town_name"),
		user_login("user_login"),
		user_pass("user_pass"),
		devID("devID");
		
		
		params(String _name) {
			name = _name;
		}

		
		static final String  PREFS_NAME = "PutevkiPrefs";
		/**
		 * Shared by all constants and opened lazily, so Main must already be set in Share.main
		 * before the first read or write.
		 */
		static SharedPreferences settings = null;
		
		String name;
		
		public String getValue() {
			
			if (settings == null) {
				settings = Share.main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			}
			
			// A missing key reads as an empty string rather than null.
			String ans = settings.getString(name, "");
			
			// Only devID generates a value when empty; it is saved at once so later reads return
			// the same id.
			if (this == devID && ans.equals("")) {
				
				ans = generateDevID();
				setValue(ans);
			}
			
			return ans;
		}
		
		
		public void setValue(String value) {
			
			if (settings == null) {
				settings = Share.main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name, value);
			
			// commit writes synchronously on the calling thread and its result is ignored.
			editor.commit();
			
		}
		
		/**
		 * Stores an empty string rather than removing the key; for devID this means a new id is
		 * generated on the next read.
		 */
		public void clean() {

		
			setValue("");
			
		}
		
	}
	
}
