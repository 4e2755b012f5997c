/*
 * Runs network loading, caching and XML parsing off the UI thread. A task's constructor sets
 * params and a resource type, run() starts the AsyncTask, and doInBackground forwards the stored
 * params to runInBackground. The result, or an error after cancel, comes back on the UI thread
 * through the Exchanger, which must be set before the task finishes. Downloader fetches a URL and
 * uses Cash when the resource type has a positive TTL. SmartDownloadAndParce maps
 * dict/array/key/value XML onto a given class by reflection. UploadImages sends images as
 * multipart and parses the reply the same way.
 */
package com.norradex.inforino;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.norradex.inforino.views.MyViewBase;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ExternalTasks
{
	public static class Downloader
	{				
		/**
		 * Returns the open response body, or null on a non-200 status, an exception or a missing
		 * entity. The caller must close the stream.
		 */
		private static InputStream download(String addr)
		{
			Log.w("Downloader", addr);
            InputStream stream = null;
            HttpGet getRequest = null;			 
		    try {
		            HttpClient client = new DefaultHttpClient();
		            getRequest = new HttpGet(addr);
		            HttpResponse response = client.execute(getRequest);
		            int statusCode = response.getStatusLine().getStatusCode();    
		            if (statusCode != 200) 
		            {
		                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from ");
		                // Aborting releases the connection, since the body of an error response is
		                // never read.
		                getRequest.abort();
		                return null;
		            }		            
		            HttpEntity entity = response.getEntity();            
		            if (entity != null) 
		                stream = entity.getContent();		       		           
		            
		    } 
		    catch (Exception e) 
		    {
		    	if(getRequest != null) getRequest.abort();		            	
		        Log.w("ImageDownloader", "Error while retrieving source from " + addr);		        
		    }		 
		    return stream;		 
		}
		
		/**
		 * The cache is read only when useCash is true, res_type is set and the TTL is positive. A
		 * TTL of 0 also skips storing, so such resources always come from the network.
		 */
		public static InputStream downloadCash(boolean useCash, String[] params, Cash.ResourceTypes res_type)
		{
			InputStream stream = null;
			try 
			{
				if(useCash&&(res_type != null)&&(res_type.getTTL() > 0L))
				{
					Cash.CashItem cashed_item = res_type.getCash(res_type.getLocalSource(params));
					if(cashed_item != null)
					{
						Log.d("downloader","loaded from cache");
						return cashed_item.stream;
					}
				}
				Log.d("downloader","downloading from net");
				stream = download(res_type.getRemoteSource(params));
				if((stream != null)&&(res_type.getTTL() > 0L))
				{
					// The stream returned by setCash replaces the network stream, so callers read
					// whatever the cache step hands back.
					stream = res_type.setCash(res_type.getLocalSource(params), stream);
				}
			} 
			catch (Exception e) 
			{
				Log.e("downloadCash", e.toString());
				stream = null;
			}
			return stream;
		}
	}

	public static abstract class MyTask<result_type> extends AsyncTask<Object, Integer, result_type>
	{
		/**
		 * Set by subclass constructors before run(). doInBackground ignores the arguments of
		 * execute() and uses this field.
		 */
		String[] params = null;
		
		private Exchanger ex = null;
		public interface Exchanger
		{
			<T> void Exchange(T result);
			void OnError();
		}
		
		public MyTask() {super();}

		public void setExchanger(Exchanger _ex) {this.ex = _ex;}
		
		@Override
		protected final void onPostExecute(result_type result) 
		{ 
			// ex is used without a null check, so setExchanger must be called before the task
			// completes.
			ex.Exchange(result);
		}
		
		/**
		 * Reached when a subclass calls cancel(true) after an exception. AsyncTask then skips
		 * onPostExecute, so the client gets OnError instead of Exchange.
		 */
		@Override
		protected final void onCancelled() 
		{ 
			ex.OnError();
		}
		
		public void run()
		{
			this.execute();
		}
		@Override
		protected final result_type doInBackground(Object... unused_params) 
		{		
			return runInBackground(this.params);
		}
		
		abstract result_type runInBackground(String[] params);
	}
	
	public static abstract class AsyncDownloader<result_type> extends MyTask<result_type>
	{
		private boolean useCache = true;
		protected Cash.ResourceTypes resourceType = null;
		public AsyncDownloader<result_type> setCacheUsing(MyViewBase.RefreshMode rm)
		{
			// Only refreshNoCache turns the cache off. Any other mode, including null, leaves it
			// on.
			this.useCache = (MyViewBase.RefreshMode.refreshNoCache != rm);
			return this;
		}
		/**
		 * Returns null without any request when imageURI is null. Each image adds an "Image" part
		 * followed by its "ImageOrientation" part, so the server receives them in pairs in URI
		 * order.
		 */
		InputStream uploadImages(Uri[] imageURI, String[] params)
		{
			InputStream stream = null;
            HttpPost httpPost = null;
            boolean needToAbort = false;
            
            try 
            {
            	if(imageURI != null)
            	{
	            	HttpClient client = new DefaultHttpClient();
	            	HttpContext localContext = new BasicHttpContext();
	            	httpPost = new HttpPost(resourceType.getRemoteSource(params));
	            	
	            	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	            	
	                for(int i=0; i<imageURI.length; i++)
	                {
	                	Utility.ImageInfo imageInfo = Utility.Uri2Path(imageURI[i]);
		            	entity.addPart("Image", new FileBody(new File(imageInfo.path)));
		            	entity.addPart("ImageOrientation",new StringBody(imageInfo.orientation));
	                }
	            	httpPost.setEntity(entity);
	            	// Set only once the request is about to be sent, so failures while building
	            	// the parts return null without calling abort.
	            	needToAbort = true;
	            	HttpResponse response = client.execute(httpPost, localContext);
		            
		            int statusCode = response.getStatusLine().getStatusCode();    
		            if (statusCode != 200) 
		            {
		                Log.w("ImageUploader", "Error " + statusCode + " while retrieving bitmap from ");
		                httpPost.abort();
		                return null;
		            }
		            HttpEntity responseEntity = response.getEntity();            
		            if (responseEntity != null) 
		            	stream = responseEntity.getContent(); 		       		           
            	}
		    } 
		    catch (Exception e) 
		    {
		    	if(needToAbort) httpPost.abort();		            	
		        Log.w("uploadImages", "Fail to upload");		 		        
		    }
            return stream;
		}
		InputStream downloadCash(String[] params) 
		{return Downloader.downloadCash(useCache, params, resourceType);}
	}

	public static abstract class DownloadAndParce<Result_type> extends AsyncDownloader<Result_type>
	{
		abstract DownloadAndParce<Result_type>.MyXmlHandler getXMLhandler();
		
		@Override
		protected Result_type runInBackground(String[] params)
		{
			Result_type result = null;
			try
			{
				// A null stream leaves result null without cancelling, so the client then receives
				// Exchange(null) rather than OnError.
				InputStream stream = downloadCash(params);
				if(stream != null)
				{
					MyXmlHandler handler = getXMLhandler();					
					Xml.parse(stream,Xml.Encoding.UTF_8,handler);
					stream.close();
					result = handler.getResult();
				}					
			}
			catch(Exception ex)
			{
				Log.d("runInBackground",ex.toString());
				// Cancelling routes the outcome through onCancelled, so parse errors reach the
				// client as OnError.
				this.cancel(true);
				result = null;				
			}
			return result;
		}

		/**
		 * SAX may deliver one text node in several characters() calls, so content accumulates
		 * them. The subclass's startElement clears content at each new element.
		 */
		abstract class MyXmlHandler extends DefaultHandler
		{
			boolean logEnabled = false;
			String content;
			String CurrentKey; 
			@Override
			public void characters(char[] ch, int start, int length) 
			{
				// A zero-length chunk resets content to null instead of appending.
				if(length > 0)
				{
					String temp = new String(ch, start, length);
					if(this.content != null){this.content +=temp;} else {this.content = temp;}
					if(logEnabled)Log.d("xml:string", this.content);
				}
				else
				{this.content = null;}
			}
			public abstract Result_type getResult();
		}
	}
	
	/**
	 * Downloads and decodes each photo id in params into a Bitmap at full size (inSampleSize 1).
	 */
	public static class PopulateImageView extends AsyncDownloader<ArrayList<Bitmap>> 
	{
		public PopulateImageView(String[] imagesId){
			this.resourceType = Cash.ResourceTypes.photos;
			this.params = imagesId;
		}

		@Override
		protected ArrayList<Bitmap> runInBackground(String[] params)
		{
			ArrayList<Bitmap> result = new ArrayList<Bitmap>();
			try
			{
				Bitmap bitmap = null;
				for(String photoId:params)
				{
					// Each id is fetched separately, so a failed id is skipped and later bitmaps
					// move up one index. With ids {a, b, c} where b fails, the result holds two
					// bitmaps, for a and c.
					InputStream stream = downloadCash(new String[]{photoId});
					if(stream != null)
					{
						Log.d("PopulateImageView", "Downloading OK");						
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inSampleSize = 1;
						bitmap = BitmapFactory.decodeStream(stream,null,bmOptions);
						stream.close();
						
						result.add(bitmap);
					}
					else
					{
						Log.d("PopulateImageView", "Downloading FAIL");
					}
					
				}
			}
			catch(Exception ex)
			{
				// An exception stops the loop, but the bitmaps decoded so far are still returned.
				Log.d("runInBackground Exception",ex.toString());
			}
			return result;
		}
		
	}	
	
	
	public static class SmartDownloadAndParce<res_type> extends DownloadAndParce<res_type>
	{
		private Class<res_type> result_class;
		
		public SmartDownloadAndParce(Cash.ResourceTypes res_type, Class<res_type> _res_class, String... params)
		{
			this.resourceType = res_type;
			this.result_class = _res_class;
			this.params = params;
		}
		
		@Override
		DownloadAndParce<res_type>.MyXmlHandler getXMLhandler(){return (new XML_handler());}

		/**
		 * Parser state machine. The first dict creates result through newInstance, so the class
		 * needs a public no-argument constructor. Each array looks up the field named by the key
		 * before it on result. Each dict inside an array appends a new element. Each string,
		 * integer or real sets the field named by the last key. For
		 * <dict><key>title</key><string>A</string><key>list</key><array><dict><key>ref</key><string>x</string></dict></array></dict>,
		 * result.title becomes "A" and result.list gets one element with ref "x".
		 */
		class XML_handler extends DownloadAndParce<res_type>.MyXmlHandler
		{
			boolean inArray = false;
			res_type result = null;
			DataTypes.SmartArrayList currentArray = null;
			Object currentArrayItem = null;
			
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes)
			{				
				this.content = null;
				if(localName.equals("dict")&&(result == null))
				{					
					try 
					{
						result = result_class.newInstance();
					} 
					catch (Exception e) 
					{Log.d("XML_handler","fail to create class instance");}
				}				
				else if (localName.equals("array"))
				{
					inArray = true;
					try
					{
						// The array field is always looked up on the top-level result, not on the
						// current element, so arrays are filled only one level deep.
						Field f = result.getClass().getField(this.CurrentKey);
						currentArray = (DataTypes.SmartArrayList)f.get(result);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(localName.equals("dict")&&inArray&&(currentArray != null))
				{
					// Only array fields that are SmartArrayLists can grow here, because the
					// element comes from createNewArrayElement.
					currentArrayItem = currentArray.createNewArrayElement();					
					currentArray.add(currentArrayItem);
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
			{				
				if (localName.equals("key"))
				{
					this.CurrentKey = this.content;					
				}		
				else if (localName.equals("array"))
				{
					inArray = false;
					currentArray = null;					
				}
				else if ((localName.equals("string"))||(localName.equals("integer"))||(localName.equals("real")))
				{					
					Object inst2Fill = null;
					// A value inside an array but outside any element dict has no target, so
					// inst2Fill stays null and the value is dropped.
					if(inArray&&(currentArray != null)&&(currentArrayItem != null))
					{
						inst2Fill = this.currentArrayItem;		
					}
					else if(!inArray)
					{
						inst2Fill = result;
					}
					
					if(inst2Fill != null)
					{						
						try 
						{
							Field f = inst2Fill.getClass().getField(this.CurrentKey);
							// integer and real values are also stored as their text, so the target
							// fields must be Strings.
							f.set(inst2Fill, this.content);
						} 
						catch (Exception e1) 
						{Log.d("XML_parcer", "Cant find/set field: "+this.CurrentKey);}
					}				
				}
			}

			@Override
			public res_type getResult(){return result;}	
		}
	}
	
	/**
	 * Replaces the cached GET with a multipart POST of the images. The reply is parsed by the same
	 * handler, and errors cancel the task as in DownloadAndParce.
	 */
	public static class UploadImages<res_type> extends SmartDownloadAndParce<res_type>
	{
		Uri[] imageURI;
		public UploadImages(Cash.ResourceTypes res_type, Class<res_type> _res_class, Uri[] imageURI, String[] params)
		{
			super(res_type,_res_class,params);
			this.imageURI = imageURI;
		}	
		
		@Override
		protected res_type runInBackground(String[] params)
		{
			res_type result = null;
			try
			{
				InputStream stream = uploadImages(imageURI,params);
				if(stream != null)
				{
					DownloadAndParce<res_type>.MyXmlHandler handler = getXMLhandler();					
					Xml.parse(stream,Xml.Encoding.UTF_8,handler);
					stream.close();
					result = handler.getResult();
				}					
			}
			catch(Exception ex)
			{
				Log.d("runInBackground",ex.toString());
				this.cancel(true);
				result = null;				
			}
			return result;			
		}
	}
	
	
	
}
