/*
 * Base for each screen shown in the main field. A screen holds its content view, title, saved
 * parameters and a refresh mode that decides whether showing it first reloads data. startInstall
 * is the entry point: with a pending refresh it hands off to update, which in this base just
 * installs; otherwise it installs at once. install notifies the outgoing current screen, records
 * this one in history, swaps the main field's content and titles when the screen changes, and
 * makes it the shared current view. Static helpers build loading and alert dialogs on the main
 * activity or a given context.
 */
package com.norradex.inforino.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.norradex.inforino.History;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;

public abstract class MyViewBase implements History.HistoryInfo
{
	public enum RefreshMode
	{
		none, refresh, refreshNoCache
	}
	
	public enum ViewType
	{
		Default, Section, PZone
	}
	
	/**
	 * Shared by all screens and set only by install, so it holds the screen last installed.
	 */
	public static MyViewBase current_view = null;
	/**
	 * Starts as refresh, so the first startInstall of a new screen goes through update.
	 */
	private RefreshMode refresh = RefreshMode.refresh;

	boolean title_is_button = false;
	public boolean showPhoneIcon = false;
	public boolean showPrivateZoneIcon = false;
	
	protected BottomButtonsPanel bottomButtonPanel = null;
	protected String mainTitle = "Инфорино";
	protected View MainContent = null;
	private ViewType viewType = ViewType.Default;
	
	protected Object savedParams = null;
	
	public MyViewBase() {
		initialize();
	}
	
	public void setRefreshMode(RefreshMode mode)
	{
		// refreshNoCache is sticky: no other mode replaces it until startInstall consumes it and
		// sets none. For example, after a failed load sets refreshNoCache, a later
		// setRefreshMode(refresh) is ignored, so the next show still bypasses the cache.
		if(refresh != RefreshMode.refreshNoCache ) {
			refresh = mode;
		}
	}
	
	public BottomButtonsPanel getBottomPanel() {
		return bottomButtonPanel;
	}
	
	public static MyViewBase getCurrentView() {
		return current_view;
	}
	
	/**
	 * Reads the main activity's field; before layout a view reports a width and height of zero.
	 */
	static int getMainWidth() {
		return Share.main.mainField.getWidth();
	}
	
	static int getMainHeight() {
		return Share.main.mainField.getHeight();
	}
	
	final Context getContext() {
		return Share.main.getBaseContext();
	}
	
	void initialize() {}
	
	/**
	 * The base ignores the mode and installs directly; screens that load data override this and
	 * install once the load succeeds.
	 */
	public void update(RefreshMode mode) {
		install();
	}
	
	public void updateAlways() {}
	
	public final View getMainContent() {
		return MainContent;
	}
	
	public String getMainTitle()
	{
		// Never returns null, so callers can use the title without a check.
		return mainTitle == null ? "" : mainTitle;
	}
	
	//setters
	
	public MyViewBase setRefresh(RefreshMode _refresh) {
		// Same sticky rule as setRefreshMode, but returns this so calls can be chained.
		if (refresh != RefreshMode.refreshNoCache) {
			refresh = _refresh;
		}
		return this;
	}
	
	public final void startInstall() {
		// A pending refresh goes through update(), which either installs directly or loads data
		// that installs later. The mode is cleared before update runs, so a failure, even one
		// inside update, can set refreshNoCache again to force a reload.
		if(refresh != RefreshMode.none) {
			Log.d("MyViewBase", "we need to refresh this view");
			RefreshMode mode = refresh;
			refresh = RefreshMode.none;
			update(mode);
		}
		else {
			Log.d("MyViewBase", "we don't need refresh, just install it");
			install();
		}
	}
	
	protected void UpdateTitles()
	{
		Share.main.setTitles(this);
	}
	
	protected final void install() {
		//переход на новый view
			if(current_view != null) {
				current_view.onViewUninstall();
			}
			Share.main.addHistory(this);
			onViewInstall();
			// Reinstalling the current screen skips the content swap and title update, so a screen
			// that changed its titles must call UpdateTitles itself.
			if (current_view != this) {
				Share.main.mainField.removeAllViews();
				Share.main.mainField.addView(MainContent);
				Share.main.setTitles(this);
			}
		current_view = this;
	}
	
	protected void onViewInstall() {}
	
	protected void onViewUninstall() {}
	
	//interface History.HistoryInfo
	@Override
	public ViewType getViewType()
	{
		return viewType;
	}
	
	@Override
	public Object getSavedParams()
	{
		return savedParams;
	}
	
	@Override
	public void putSavedParams(Object _params)
	{
		// Compared by reference: an equal but distinct object still counts as new and schedules a
		// refresh.
		if (savedParams != _params)
		{
			savedParams = _params;
			this.setRefresh(RefreshMode.refresh);
		}
	}
	
	public void setViewType(ViewType _viewType)
	{
		// A null type falls back to Default, so getViewType never returns null.
		this.viewType = _viewType == null ? ViewType.Default : _viewType;
	}
	
	
	/*
	 * SERVICE FUNCTIONS
	 */
	
	public static Dialog getProgressDialog(String title, String body)
	{
		return getProgressDialog(title, body, Share.main);
	}
	
	public static Dialog getProgressDialog(String title, String body, Context context)
	{
		// Only null gets the default text; an empty title or body is kept as given.
		if (title == null)
			title = "Подождите";
		if (body == null)
			body = "Идет синхронизация данных с сервером";
		
		return new MyDialogs.LoadingDialog(context).setText(title, body);
	}
	
	public static void showOkDialog(String message) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
		  builder.setMessage(message)
		         .setCancelable(false)
		         .setTitle("ОК")
		         .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                  // The only way to close the dialog, since setCancelable(false) stops the
		                  // back key from dismissing it.
		                  dialog.cancel();
		             }
		         });
		  AlertDialog alert = builder.create();
		  alert.setIcon(R.drawable.ok_icon);
		  alert.show();
		}


        public static void showWarningDialog(String message) {
            showWarningDialog(message, Share.main);
        }
		
		public static void showWarningDialog(String message, Context context) {
			String alert_message = message;
			// A null or empty message is replaced by a generic connection warning; the message is
			// parsed as HTML, so tags render as formatting.
			if (alert_message == null || alert_message.length() <= 0)
				alert_message = "Неудалось выполнить операцию. Проверьте подключение к интернету или попробуйте позже.";
			new AlertDialog.Builder(context)
			       .setMessage(Html.fromHtml(alert_message))
			       .setCancelable(false)
			       .setTitle("Предупреждение")
			       .setIcon(R.drawable.error_icon)
			       .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       }).create().show();
		}
		
		public static void showErrorDialog(String message, Context ctx)
		{
			String my_message = message;
			if (my_message == null || my_message.length() <= 0)
				my_message = "";
			
			// The generic text is always appended after a space, so a null or empty message yields
			// just that text with a leading space.
			my_message += (" Неудалось выполнить операцию. Проверьте подключение к интернету или попробуйте позже.");
			showBaseErrorDialog(my_message, ctx);
		}
		
		public static void showErrorDialog(String message)
		{
			showErrorDialog(message, Share.main);
		}
		
		private static void showBaseErrorDialog(String message, Context ctx)
		{
			new AlertDialog.Builder(ctx)
			       .setMessage(Html.fromHtml(message))
			       .setCancelable(false)
			       .setTitle("Ошибка")
			       .setIcon(R.drawable.error_icon)
			       .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       }).create().show();
		}
}
