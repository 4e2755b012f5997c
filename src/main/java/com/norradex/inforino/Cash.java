/*
 * File cache on external storage for server resources. Each ResourceTypes value pairs a path
 * template with a lifetime in minutes. getSource fills the template with the caller's values plus
 * devID, producing either a full URL or a flattened file name. getCash opens a file that is still
 * fresh, and setCash copies a downloaded stream into a file and returns a reader of that copy. The
 * single private Cash instance holds the enable flag and the directory: until EnableCash succeeds,
 * getCash returns null and setCash passes data through unread.
 */
package com.norradex.inforino;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Cash {

    /**
     * getCash only ever builds this with age_ok set to true.
     */
    public static class CashItem
    {
    	InputStream stream;
    	boolean age_ok;

    	public CashItem(InputStream Stream, boolean age_Ok)
    	{
    		stream = Stream;
    		age_ok = age_Ok;
    	}
    }
    
    //-----------------------------------------

	//--- Константы ---

	static final String SERVER_ADDRESS = System.getProperty("server.address", "http://api.service-host.example");

	// Значения перечисляемого типа определяют вид кеш-ресурса, их содержание и 
	// требования к хранению (время жизни кеша в минутах, 0 - не кешируется)
	public enum ResourceTypes{
		//---- Справочники ----
		search("/api_gateway/search/?query=%s&sectionId=%s&userLocation=%s&devID=%s", 5),//5
		addressesOnMap("/api_gateway/companiesOnMap/?companyIds=%s&filter=%s&devID=%s", 0),
		filmSchedule("/api_gateway/filmSchedule/?%s&userLocation=%s&devID=%s", 0),
		filmScheduleOnMap("/api_gateway/filmScheduleOnMap/?params=%s&userLocation=%s&devID=%s", 0),
		films("/api_gateway/films/?%s&devID=%s", 0),
									// Изображения. Размер задаётся в Params
		icons_big	 					("/foto/%s/" + Params.getBigIconSizeS() + "/?devID=%s"	,6880)	,
		/**
		 * The sizes from Params are concatenated once, when the enum class is initialized.
		 */
		icons_normal					("/foto/%s/" + Params.getNormalIconSizeS() + "/?devID=%s"	,6880)	,
		icons_small						("/foto/%s/" + Params.getNormalIconSizeS() + "/?devID=%s"	,6880)	,
		gallery_photos					("/foto/%s/0/0/0/" + Params.getGalleryImageHeight() + "/?devID=%s"	,6880)	,
		gallery_photos_variable_size	("/foto/%s/" + Params.getBigGalleryImageWidth() + "/0/0/" + Params.getBigGalleryImageHeight() + "/1/?devID=%s"
																		,6880)	,
		user_avatar						("/foto/%s/" + Params.getUserAvatarWidth() + "/0/0/" + Params.getUserAvatarHeight() + "/1/?devID=%s"
																		,2880)		,//2 дня
		photos							("/foto/%s/320/?devID=%s"	,2880)	,//2 дня

		reviews							("/reviews/%s/?devID=%s", 10)	,
		countries						("/countrylist/?devID=%s", 10)	,
		country_regions					("/country_regions/%s/?devID=%s", 10)	,
		firms							("/firms/%s/?devID=%s", 10)	,
		company							("/api_gateway/companyInfo/?companyId=%s&devID=%s", 10)	,
		companyFromHotpies				("/api_gateway/companyInfoFromHotpies/?companyId=%s&devID=%s", 10)	,
		services						("/servicelist/0/%s/?devID=%s",10)	,
		towns							("/townlist/%s/?devID=%s", 10)	,
		jobSectionList					("/job_section_list/%s/?devID=%s", 0)	,
		jobOffersList					("/job_offers_list/%s/%s/?devID=%s", 0)	,
		jobOfferByID					("/job_offer_by_id/%s/%s/?devID=%s", 0)	,
		services_branch					("/servicelist/%s/?devID=%s", 10)	,
		company_services				("/company_services/%s/?devID=%s", 10)	,
		address							("/address/%s/?devID=%s", 10)	,

		//---- Пользователь ----
		auth							("/api_gateway/auth/?devID=%s", 0)	,//запрос состояния пользователя
		login							("/login/?devID=%s", 0),//вход существующего пользователя
		logout							("/logout/?devID=%s", 0)	,//выход пользователя
		loginWithPass					("/login/?login=%s&pass=%s&devID=%s", 0)	,//вход пользователя с логином паролем
		register						("/register/?%s&devID=%s", 0)	,// регистрация
		change_password					("/api_gateway/changePassword/?password=%s&devID=%s", 0)	,//смена пароля
		restorePassword					("/api_gateway/restorePassword/?email=%s&devID=%s", 0)	,//восстановление пароля
		remove_friend					("/api_gateway/removeFriend/?friendsId=%s&devID=%s", 0)	,// удаление из друзей
		friendRequests					("/api_gateway/friendRequests/?devID=%s", 0)	,// запросы в друзья
		friends							("/friends/?devID=%s", 0)	,	// список друзей
		findFriend						("/find_friend?query=%s&devID=%s", 0)	,   // поиск друзей
		addFriend						("/add_friend?friendId=%s&devID=%s", 0)	,   // добавление в друзья
		confirmFriend					("/api_gateway/confirmFriend/?friendsId=%s&status=%s&devID=%s", 0)	,//подтверждение друга
		beforeRegister					("/api_gateway/beforeRegister/?devID=%s", 0)	,
		imagesCaptcha					("/captcha/%s/?devID=%s", 0)	,// картинка капчи, не кешируется
		//---- Обслуживание и функционал ----
		system							("/system/?version=%s&devID=%s", 0)	,// Служебный

		hotPies							("/hot_pies/%s/?devID=%s", 10)	,//10 минут
		hotPiesSection					("/hot_pies_section/%s/?devID=%s", 10)	,//10 минут
										// Сообщения. Не кешируются
		messages						("/messages/%s/?devID=%s", 0)	,
		postMessage						("/post_message/%s/?message=%s&devID=%s", 0)	,

		checkNews						("/check_news/?devID=%s", 0)	,

		profileInfo						("/api_gateway/getProfileInfo/?devID=%s", 0)	,
		saveProfile						("/api_gateway/saveProfileInfo/?%s&devID=%s", 0)	,
		uploadAvatar					("/uploadImage/?type=avatar&devID=%s", 0)	,
		uploadReview					("/api_gateway/upload_review/?company_id=%s&opinion=%s&mark=%s&devID=%s", 0);

		//-- fields and methods --
		private final String RemoteSource;
		/**
		 * Lifetime in minutes; 0 turns off both getCash and setCash for this type.
		 */
		private final int bestbefore;

		ResourceTypes(String _source, int _bestBeforeMinutes)
		{
			RemoteSource = _source;
			bestbefore = _bestBeforeMinutes;
		}

		public String getSource(String[] params, boolean remote) throws UnsupportedEncodingException{
			String result = RemoteSource; 
			if(remote)
				result = SERVER_ADDRESS + result;
			String[] tempArray;
			// With no values the array has a single slot, for devID alone. String.format ignores
			// surplus values, but a template with more %s than supplied values throws when
			// formatted.
			if (params == null || params.length == 0)
				tempArray = new String[1];
			else
			{
				tempArray = new String[params.length + 1];
				System.arraycopy(params, 0, tempArray, 0, params.length);
			}
			// добавляем параметр, всегда имеющийся в виде последнего: devID
			tempArray[tempArray.length - 1] = Params.params.devID.getValue();

			// Example: addressesOnMap with {"12,15", "ATM"} fills companyIds=12,15&filter=ATM and
			// then devID, in that order.
			result = String.format(result, tempArray);
			if(!remote)
				result = result.replace('/', '@').replace('?', '@');
			return result;
		}

		public String getRemoteSource(String[] params) throws UnsupportedEncodingException{
			return getSource(params, true); 
			}
		public String getLocalSource(String[] params) throws UnsupportedEncodingException{
			return getSource(params, false); 
			}

		public int getTTL(){
			return bestbefore;
			}

		public CashItem getCash(String fileName){
			CashItem item = null;
			if(cash.enable && bestbefore > 0)
			{
				File file = new File(cash.dir, fileName);
				// An empty file counts as missing.
				if(file.exists() && file.length() > 0)
				{
					// Age in whole minutes by integer division. A file written 90 seconds ago has
					// age 1; with a lifetime of 5 it is served while the age is 0 to 4.
					long file_age = (System.currentTimeMillis() - file.lastModified()) / 1000 / 60;
					Log.d("Cash", fileName + " age: " + file_age);
					if(file_age < bestbefore)
					{
						try {
							InputStream stream = new FileInputStream(file);
							if(stream != null)
				    			item = new CashItem(stream, true);
						} catch (FileNotFoundException e) {
						}
					}
				}
			}
			// Null when caching is off, the lifetime is 0, or the file is missing, empty, stale or
			// cannot be opened.
			return item;
		}

		// Сохраняет данные в кеш и возвращает поток чтения из файла кеша;
		// если кеш не используется, возвращает исходный поток, при ошибке - null
		public InputStream setCash(String fileName, InputStream data){
			// On success the incoming stream is fully consumed and closed, and the caller reads
			// the file copy instead. With caching off it is returned unread. On an error both
			// streams are closed and the part-written file is deleted.
			if(cash.enable && bestbefore > 0){
				   // An existing file of the same name is overwritten.
				   File file = new File(cash.dir, fileName); 
				   OutputStream out_stream = null;
				   try {
					   out_stream = new FileOutputStream(file);
					   byte[] b = new byte[IO_BUFFER_SIZE];
					   int read;
					   // The stream is copied in IO_BUFFER_SIZE chunks until read returns -1.
					   while ((read = data.read(b)) != -1) {
						   out_stream.write(b, 0, read);
					   }

					   out_stream.close();
					   data.close();
					   // The caller reads from the saved copy, not from the original stream.
					   return new FileInputStream(file);
				   } catch (FileNotFoundException e) {            
				   } catch (IOException e) {
				   } 
				   try {
					   if(out_stream != null) out_stream.close();
					   data.close();
				   } catch (IOException e) {
				   }
				   file.delete();
				   return null;
			}
			return data; 
		}
	}

	//--- обслуживание класса и его статусов ---------------------------------------------------------
	static private final Cash cash = new Cash();
	/**
	 * Stays false until EnableCash succeeds.
	 */
	private boolean enable = false;
	private File dir; 
	
	
	//--- работа с файлами и чистка ---------------------------------------------------------
	
	// Private constructor, does nothing
	private Cash() {}
	
	/**
	 * Succeeds only when external storage is mounted and the directory exists or can be created;
	 * any exception gives false. A false result does not reset a flag set by an earlier call.
	 */
	static boolean EnableCash()
	{
		boolean result = false;
		try{
			    if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
			    {
			        File extDir = android.os.Environment.getExternalStorageDirectory();
			        cash.dir = new File(extDir, CACHE_DIR);
			        if(cash.dir.exists() || cash.dir.mkdir())
			        {
				    	cash.enable = true;
				    	result = cash.enable;
			        }
		    	}
		}
		catch(Exception e)
		{}
		return result;
	}

	    static final String CACHE_DIR = "/inforino";
	
	    private static final int IO_BUFFER_SIZE = 1024; 

	    private static void cleanDirectory(File dir, boolean all)
	    {
	    	String[] files = dir.list();
	    	File file;
	    	for(String file_name: files)
	    	{
	    		file = new File(dir, file_name);
	    		if(file.isDirectory())
	    			cleanDirectory(file, all);
	    		if(all)
			    	file.delete();
	    		else
	    		if(!file.getName().contains("foto"))
	    		{
	    	    	file.delete();
				}
	    	}
	    }
	
	    /**
	     * Чистит кешированные данные. При all == false файлы фотографий сохраняются
	     */
	    public static void clean(boolean all){
	        // Builds the path itself instead of using cash.dir, so it works even if EnableCash
	        // never ran. It does nothing when storage is not mounted.
	        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
	        {
		        File extDir = android.os.Environment.getExternalStorageDirectory();
		        File dir = new File(extDir, CACHE_DIR);
			    if(dir.exists())
			    {
			    	cleanDirectory(dir, all);
			    }
	        }
	    }

	    /**
	     * ref is a name relative to the cache directory, such as a getLocalSource result.
	     */
	    public static void deleteCachedResourse(String ref){
	        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
	        {
		        File extDir = android.os.Environment.getExternalStorageDirectory();
		        File dir = new File(extDir, CACHE_DIR);
			    if(dir.exists())
			    {
			    	new File(dir, ref).delete();
			    }
	        }
	    }
	    
	    /**
	     * Keeps the photo files.
	     */
	    public static void clean(){
	    	clean(false);
	    }
	
}
