/*
 * Shows a modal information dialog with a fixed title and icon. The message is rendered from HTML,
 * and the single OK button only closes the dialog.
 */
package com.norradex.inforino;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

public class Info {

	/**
	 * Shows a server message, parsed as HTML, with an OK button.
	 */
	public static void showInfo(Context context, String message)
	{
		new AlertDialog.Builder(context)
		       .setMessage(Html.fromHtml(message))
		       .setTitle("Информация")
		       .setIcon(R.drawable.ok_icon)
		       .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // cancel() dismisses the dialog and runs its cancel listener; none is set
		                // here.
		                dialog.cancel();
		           }
		       }).create().show();
	}

	/**
	 * Only the static method is used, so instances cannot be made.
	 */
	private Info(){}
}
