package com.norradex.inforino;

import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ParceHtml {

	/**
	 * Follows the first link (<a href="REF">) of the clicked text as a ref. Text without a link
	 * does nothing.
	 */
	public static void onClick(Context context, View v)
	{
		CharSequence text = ((TextView) v).getText();
		if (text instanceof Spanned)
		{
			URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
			if (links.length > 0)
				TransferSystem.ParseRef(links[0].getURL(), context);
		}
	}

	private ParceHtml(){}
}
