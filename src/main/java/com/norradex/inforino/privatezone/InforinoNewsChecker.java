/*
 * Background service that polls the server for new private messages. onHandleIntent builds one
 * notification, then loops without returning. Every 30 s it starts a ComplicatedWork download of
 * the checkNews resource, parsed into NewsState, but only if no earlier task is still running.
 * When a result reports new_messages equal to "1", OnSuccess posts the notification. If the static
 * binded flag is set, it also opens Main with action "new_messages".
 */
package com.norradex.inforino.privatezone;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Main;
import com.norradex.inforino.R;

public class InforinoNewsChecker extends IntentService implements ComplicatedWork.ExchangerClient<InforinoNewsChecker.NewsState>
{
	/**
	 * Volatile because it is read in OnSuccess and may be set from other threads.
	 */
	public static volatile boolean binded = false;
	Notification notification;
	NotificationManager mNotificationManager;
	public InforinoNewsChecker() {
		super("InforinoNewsChecker");
	}

	protected void onHandleIntent(android.content.Intent intent) 
	{
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
        int icon = R.drawable.notification_logo;
        CharSequence tickerText = "У вас новые сообщение";
        long when = System.currentTimeMillis();
        // Built once and reused by each OnSuccess that reports new messages.
        notification = new Notification(icon, tickerText, when);
        Context context = getApplicationContext();
        CharSequence contentTitle = "У вас новые сообщение";
        CharSequence contentText = "прочитать...";
        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.setAction("new_messages_bar_notification");
        // Tapping the notification opens Main with action "new_messages_bar_notification".
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//notice disappear after press

        notification.defaults |=Notification.DEFAULT_VIBRATE;

        ComplicatedWork tsk = null;
        

		while (true) 
		{
			// Holding this object's monitor is required for the wait below.
			synchronized (this) 
			{
				try {
					Log.d("newsChecker", "Tick");
					// Starts a new poll only when none exists yet or the previous one has
					// finished, so polls never overlap.
					if (tsk==null || tsk.finished()) 
					{
				    tsk =new ComplicatedWork(new
					ExternalTasks.SmartDownloadAndParce<NewsState>(Cash.ResourceTypes.checkNews, NewsState.class), this, null );
					tsk.execute();
					}
				} catch (Exception e) 
				{
					// If starting the task throws, the loop goes on at once without the 30-second
					// wait.
					continue;
				}
				try {
					this.wait(1000*30);
				} catch (Exception e) 
				{
				}
	
			}
		}
	}

	@Override
	public void OnFail() 
	{
		Log.d("NewsChecker", "Не удалось скачать новости");
	}

	@Override
	public void OnSuccess(NewsState result) 
	{
		// Only the exact string "1" counts as new messages; a null field is treated as none.
		if (result.new_messages!=null && result.new_messages.equals("1")) 
		{
			if (binded) 
			{
	        Intent notificationIntent = new Intent(this, Main.class);
	        notificationIntent.setAction("new_messages");
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	        try 
	        {
	        	contentIntent.send();
	        } catch (PendingIntent.CanceledException e) {
	        	Log.d("InforinoNewsChecker", "fail to send intent");
	        }
			}
			
	        // Always uses id 1, so a later post replaces the earlier notification.
	        mNotificationManager.notify(1, notification);
		}
		Log.d("NewsChecker", "new_message = " + result.new_messages);
	}
	
	public static class NewsState
	{
		public String new_messages;
	}
	

}
