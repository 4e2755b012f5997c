/*
 * Handles signing in to and out of the private zone. Each request is a ComplicatedWork download
 * whose parsed UserInfo comes back to OnSuccess or OnFail. The constructor sends a login or logout
 * request at once. OnSuccess branches on login_status: "Reg" or "Fail" shows the login dialog, and
 * "OK" closes it and moves on. Pressing the dialog's login button sends the typed credentials, and
 * that reply goes through the same OnSuccess.
 */
package com.norradex.inforino.privatezone;

import android.view.View;
import android.widget.Toast;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;
import com.norradex.inforino.Utility;
import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.ScreenFactory;

public class Login implements ComplicatedWork.ExchangerClient<DataTypes.UserInfo>,
		View.OnClickListener
{

	public enum Action {login, logout}
	
	/**
	 * The login request shows a progress dialog with a message, while logout shows one with no
	 * text.
	 */
	public Login(Action action)
	{
		switch (action)
		{
		case login:
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.UserInfo>(Cash.ResourceTypes.login, DataTypes.UserInfo.class), this, MyViewBase.getProgressDialog(null, "Вхожу в Личный кабинет...")).execute();
			break;
		case logout:
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.UserInfo>(Cash.ResourceTypes.logout, DataTypes.UserInfo.class), this, MyViewBase.getProgressDialog(null, null)).execute();
			break;
		}
	}

	void TryToLogin(String login, String pass)
	{
		// Sends the entered credentials URL-encoded; the reply arrives in OnSuccess.
		new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.UserInfo>(Cash.ResourceTypes.loginWithPass,  DataTypes.UserInfo.class,Utility.URLEncode(login), Utility.URLEncode(pass)), this, MyViewBase.getProgressDialog(null, "Вхожу в Личный кабинет...")).execute();
	}
	
	@Override
	public void OnFail() 
	{
		MyViewBase.showErrorDialog(null);
	}

	private MyDialogs.LoginDialog dlg;
	/**
	 * The dialog is created once with this object as its click listener, so its login button calls
	 * onClick here.
	 */
	private MyDialogs.LoginDialog getLoginDialog()
	{
		if(dlg == null)
			dlg = new MyDialogs.LoginDialog(Share.main, this);
		return dlg;
	}

	@Override
	public void OnSuccess(DataTypes.UserInfo result) 
	{
		// A null or "Err" status shows the error dialog. A status not matched below is ignored.
		if (result.login_status!= null && !result.login_status.equals("Err"))
		{
			
			if(result.login_status.equals("Reg"))
				getLoginDialog().show();
			else if (result.login_status.equals("Fail")) 
			{
				getLoginDialog().show();
				Toast.makeText(Share.main, "Неверно задан пароль/логин", Toast.LENGTH_SHORT).show();
			}
			else if (result.login_status.equals("OK") )
			{
				getLoginDialog().dismiss();
				// A ref from the server is followed; without one, the private zone screen receives
				// the user info directly.
				if (result.ref != null) 
					TransferSystem.ParseRef(result.ref);
				else
					((PrivateZone.PrivateZoneView) ScreenFactory.Views.privateZoneView.get()).OnSuccess(result);

			}
			else if (result.login_status.equals("logout"))
			{
				// A confirmed logout sends the user back to the home screen's install flow.
				ScreenFactory.Views.homeView.get().startInstall();
			}

		} else
		{
			MyViewBase.showErrorDialog("Неудалось зайти в Личный кабинет.");
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.login_dialog_login_btn:
			TryToLogin(getLoginDialog().getLogin(),getLoginDialog().getPass());
			break;

		default:
			break;
		}
		
	}
	
	
}
