/*
 * Runs an ExternalTasks.MyTask and routes its outcome to a client's OnSuccess or OnFail, with an
 * optional waiting dialog. The constructor registers this object as the task's exchanger, and
 * execute shows the dialog and starts the task. The task reports back through Exchange or OnError;
 * both dismiss the dialog before calling the client. Dismissing the dialog cancels the task.
 */
package com.norradex.inforino;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class ComplicatedWork<T> implements ExternalTasks.MyTask.Exchanger, DialogInterface.OnDismissListener {
	
	private ExternalTasks.MyTask<?> task = null;
	private ExchangerClient exch = null;
	private Dialog banner = null;
	
	public ComplicatedWork(ExternalTasks.MyTask<?> _task, ExchangerClient<T> _exch, Dialog _banner)
	{
		task = _task;
		// Must happen before execute so the task has somewhere to deliver its result.
		task.setExchanger(this);
		exch = _exch;
		banner = _banner;
	}
	
	public boolean finished() {
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}
	
	public void execute()
	{
		if(banner != null)
		{
			banner.show();
			// Closing the dialog, for example with the back key, cancels the task through
			// onDismiss.
			banner.setOnDismissListener(this);
		}

	    try 
	    {
	    		task.run();
		} catch (Exception e) {
			Log.e("execute", e.toString());
			// An exception while starting the task is reported to the client as a failure.
			OnError();
		}
	}
	
	/**
	 * Cancels the task and reports failure to the client.
	 */
	public void Cancel()
	{
		task.cancel(true);
		// OnError is called here so the client's OnFail runs right away.
		OnError();
	}

	@Override
	public <T> void Exchange(T result) {
		if(banner != null)
			banner.dismiss();
		// A null result is treated as a failure.
		if(result != null)
			exch.OnSuccess(result);
		else
			OnError();
	}

	@Override
	public void OnError() {
		if(banner != null)
			banner.dismiss();
		exch.OnFail();
	}

	public interface ExchangerClient<T>
    {
		void OnSuccess(T result);
		void OnFail();
    }

	/**
	 * A client with one callback: the result on success, null on failure.
	 */
	public static abstract class OnWorkResultInformer<T> implements ExchangerClient<T>
	{
		public abstract void onResult(T data);
		public void OnSuccess(T result) {onResult(result);}
		/**
		 * Because Exchange never passes null to OnSuccess, onResult(null) means failure.
		 */
		public void OnFail() {onResult(null);}
	}

    // Закрытие диалога ожидания отменяет задачу
    @Override
	public void onDismiss(DialogInterface arg0) {
		task.cancel(true);
	}
}
