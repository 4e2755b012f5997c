package com.norradex.inforino;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {

	/**
	 * A picked picture: its file and its orientation in degrees, as text.
	 */
	public static class ImageInfo
	{
		public String path;
		public String orientation = "0";
	}

	/**
	 * UTF-8 form encoding, e.g. "кофе и чай" becomes "%D0%BA%D0%BE%D1%84%D0%B5+%D0%B8+%D1%87%D0%B0%D0%B9".
	 */
	public static String URLEncode(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * A list inside a scroll view does not scroll itself, so it gets the height of all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * True for a non-empty string of decimal digits only.
	 */
	public static boolean checkIfNumber(String value)
	{
		return value != null && value.matches("[0-9]+");
	}

	/**
	 * A file: uri gives its path; a content: uri is looked up through the content resolver.
	 */
	public static ImageInfo Uri2Path(Uri uri)
	{
		ImageInfo info = new ImageInfo();
		if ("file".equals(uri.getScheme()))
		{
			info.path = uri.getPath();
			return info;
		}
		String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
		Cursor cursor = Share.main.getContentResolver().query(uri, columns, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				info.path = cursor.getString(0);
				if (cursor.getString(1) != null)
					info.orientation = cursor.getString(1);
			}
			cursor.close();
		}
		return info;
	}
}
