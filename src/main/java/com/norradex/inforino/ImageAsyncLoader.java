/*
 * Serves images either from the local cache or through one background download thread. getImage
 * asks the resource type for a cache entry for the given params. On a hit it decodes the entry on
 * the caller's thread and passes it to the handler. On a miss it queues a task for the static
 * AsyncLoader thread. That thread downloads through Downloader, decodes the stream and posts the
 * bitmap to the handler on the UI thread via Share.main. The handler gets params[0] as the image
 * id.
 */
package com.norradex.inforino;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norradex.inforino.Cash.CashItem;
import com.norradex.inforino.Cash.ResourceTypes;
import com.norradex.inforino.ExternalTasks.Downloader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ImageAsyncLoader {
	
	     
	/**
	 * Callback for a finished image; the bitmap is null when downloaded data failed to decode.
	 * imageContainer is only stored here, as a weak reference a subclass can consult before
	 * drawing.
	 */
	public abstract static class OnImage {
	
		public OnImage(WeakReference<?> _imageContainer) {
			imageContainer = _imageContainer;
		}
		public WeakReference<?> imageContainer;
		protected abstract void processImage(Bitmap bm, String id);
		
	}

	/**
	 * Created when the class is first used; its constructor starts the thread, so every cache miss
	 * in the app is downloaded one at a time by this single worker.
	 */
	private static AsyncLoader loader = new AsyncLoader();
	
	
	/**
	 * Returns true only when a cache entry existed, even if it then failed to decode. False means
	 * the request was queued and the handler will be called later on the UI thread, or not at all
	 * if the download yields nothing.
	 */
	public static boolean getImage(OnImage imHandler, String[] params, ResourceTypes resource) {
		
		boolean ans = false;
		
		try {

			String cashItemRef = resource.getLocalSource(params);
			CashItem cashItem = resource.getCash(cashItemRef);
			
			if (cashItem == null) {
				
				loader.Add(imHandler, params, resource);
				
			} else {
				
				// A cache hit is decoded synchronously on the calling thread, so the handler runs
				// before getImage returns.
				Bitmap image = BitmapFactory.decodeStream(cashItem.stream);
				
				if (image != null) {

					imHandler.processImage(image, params != null ? params[0] : null);
					
				} else {

					// An entry that does not decode is removed, and the handler is not called for
					// this request.
					Cash.deleteCachedResourse(cashItemRef); 		
				}
			
				ans = true;
			}
			
			
		} catch (UnsupportedEncodingException e) {
		}

		
		return ans;
		
	}
	
	
	
	static class ImageLoaderTask {

		
		OnImage imageHandler;
		String[] params;
		ResourceTypes resource;
		
		public ImageLoaderTask(OnImage imHandler, String[] par, ResourceTypes res) {
			imageHandler = imHandler;
			params = par;
			resource = res;
		}

	}
	
	static class AsyncLoader extends Thread {
		
		LinkedList<ImageLoaderTask> queue = new LinkedList<ImageLoaderTask>();
		Object lock = new Object();
		
		AsyncLoader() {
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
			start();
		}
		
		
		/**
		 * The queue and the wake-up signal use two separate monitors: the task is appended under
		 * queue, then the worker is woken under lock. This matches the re-check in run.
		 */
		public boolean Add(OnImage imHandler, String[] params, ResourceTypes resource) {
			
			synchronized (queue) {
				
				queue.addLast(new ImageLoaderTask(imHandler, params, resource));		
			}
			
			synchronized (lock) {
				lock.notify();
			}
			
			return false;
		}

		/**
		 * Drops pending tasks only; a download already taken by the worker still completes and
		 * calls its handler.
		 */
		public void cleanTasks() {
			
			synchronized (queue) {
				
				queue.clear();
				
			}
		}

		
		public ImageLoaderTask getTask() {
			
			synchronized (queue) {
				
				return queue.size() > 0 ? queue.removeFirst() : null;
				
			}
		}

		
		public void run() {
			
			InputStream stream;
			
			while (true) {
				
				ImageLoaderTask task = getTask();
				
				if (task != null) {

					// Runs on the worker thread; a null stream silently drops the task and its
					// handler is never called.
					stream = Downloader.downloadCash(true, task.params, task.resource);

					if (stream != null) { // got new image from server						

						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						// A sample size of 1 decodes at full resolution.
						bmOptions.inSampleSize = 1;
						
						final OnImage imHandler = task.imageHandler;
						
						final Bitmap bt = BitmapFactory.decodeStream(stream, null, bmOptions);
						
						final String imId = task.params != null ? task.params[0] : null;
						
						// The handler always runs on the UI thread. bt is null if the downloaded
						// data did not decode.
						Share.main.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								imHandler.processImage(bt, imId);
							}
						});
					} 
					
				} else {
				
					try {
						
						// The queue is checked again under lock: a task added after getTask found
						// none is seen here, or its notify comes once the wait has begun.
						synchronized (lock) {
							if (queue.isEmpty())
								lock.wait();
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}
	}



	
}
