/*
 * Plain data holders that the reflective XML handler in ExternalTasks fills from server responses:
 * it looks up each public field by the name of the key before the value, and sets the value as a
 * String. List fields are SmartArrayList subclasses, which let the handler create and append a
 * correctly typed element for each dict inside an array. Most page types extend Page, which
 * extends StatusAndMessage, so a parsed page carries status, message, title, subtitle and param
 * next to its own fields. DefaultDigestView takes a parsed DigestPage and either shows it or
 * reports its message.
 */
package com.norradex.inforino;

import android.graphics.Bitmap;
import android.widget.AdapterView;

import com.norradex.inforino.views.Icons;
import com.norradex.inforino.views.MyList;
import com.norradex.inforino.views.MyViewBase;

import java.util.ArrayList;

public class DataTypes 
{
	/**
	 * Abstract so that each list field declares an anonymous subclass. The handler can then call
	 * createNewArrayElement to get a new T without knowing T at runtime.
	 */
	public static abstract class SmartArrayList<T> extends ArrayList<T>
	{
		private static final long serialVersionUID = 7521974699399692238L;
		/**
		 * Stays null unless the one-argument constructor is used. In the code shown, only
		 * CompanyPage.photo sets it.
		 */
		public Cash.ResourceTypes photoResType;
		public SmartArrayList(){}
		public SmartArrayList(Cash.ResourceTypes res){this.photoResType = res;}
		public abstract T createNewArrayElement();
	}	
	
	public static class StatusAndMessage
    {
        public String message;
        public String status;
    }		
	
	public static class System
    {
        public String updated;
    }	
	
	public static class UserInfo
    {
        public String line1;
        public String line2;
        public String country_icon;
        public String login_status;
        public String photo;
        public String ref;
        /**
         * Each dict inside the response's "menu" array becomes a new SwitchData appended to this
         * list.
         */
        public SmartArrayList<SwitchData> menu = new SmartArrayList<SwitchData>(){
			private static final long serialVersionUID = -1361566015971135170L;
			@Override
			public SwitchData createNewArrayElement() {return new SwitchData();}};
    }		
	
	public static class UserMessagesPage extends Page
    {
        public SmartArrayList<UserMessage> list = new SmartArrayList<UserMessage>(){
			private static final long serialVersionUID = 3455053203618233331L;
			public UserMessage createNewArrayElement() {return new UserMessage();}};
        public static class UserMessage
        {
            public String owner;
            public String date;
            public String message;
        }
    }
	
	public static class DigestPage extends Page
    {
		public SmartArrayList<DigestItem> list = new SmartArrayList<DigestItem>(){
			private static final long serialVersionUID = -1361566015971135170L;
			public DigestItem createNewArrayElement() {return new DigestItem();}};    
		
		/**
		 * Inherits list from DigestPage and adds context_list. The handler's getField lookup also
		 * finds inherited public fields, so both arrays can be filled on one instance.
		 */
		public static class WContext extends DigestPage
	    {
	    	public SmartArrayList<SwitchData> context_list = new SmartArrayList<SwitchData>(){
				private static final long serialVersionUID = -1361566015971135170L;
				public SwitchData createNewArrayElement() {return new SwitchData();}};	
	    }	    
	    public static class DigestItem
        {
            public String iconId;
            public String content;
            public String content2;
            public String ref;
        }
        
        /**
         * Receives parsed DigestPage results as an ExchangerClient and binds them to the list view
         * it inherits. The constructors choose the item click listener that OnSuccess installs.
         */
        public static abstract class DefaultDigestView extends MyList.MyListPageView implements ComplicatedWork.ExchangerClient<DigestPage>
        {
            public void OnSuccess(DigestPage result)
            {
                // Uses the default adapter built over result.list. Callers that need a different
                // adapter call the two-argument form.
                OnSuccess(result, new MyList.DigestAdapter(result.list));
            }

            public void OnSuccess(DigestPage result, MyList.DigestAdapter customAdapter)
            {
                // Checked against null first, so a missing status takes the failure branch like
                // any value other than "OK".
                if ((result.status != null) && (result.status.equals("OK")))
                {
        			this.setMainTitle(result.title);
        			this.setSubTitle(result.subtitle);
        			
        			// The listener and adapter are set before install(), so the page is complete
        			// when it is installed.
        			this.list.setOnItemClickListener(listItemOnClick);
        			this.list.setAdapter(customAdapter);

                	this.install();
                }
                else
                {
                    MyViewBase.showWarningDialog(result.message);
                    // AsyncDownloader.setCacheUsing turns the cache off only for refreshNoCache,
                    // so the next load after a failed page goes to the network.
                    this.setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
                }
            }
            
            public DefaultDigestView()
            {
				listItemOnClick = new MyList.DigestAdapter.OnDigestItemClickListener();
            }
            
            /**
             * The caller's listener replaces the DigestAdapter listener that the no-argument
             * constructor creates.
             */
            public DefaultDigestView(boolean green, boolean withSeparator, AdapterView.OnItemClickListener _listItemOnClick)
            {
            	listItemOnClick = _listItemOnClick;
            }
        }


	}	
	
	/**
	 * These start null and stay null when the response has no matching key, because the handler
	 * only sets fields whose keys appear.
	 */
	public static class Page extends StatusAndMessage
    {
        public String title = null;
        public String subtitle = null;
        public String param = null;
    }
	
	public static class AddressPage extends Page
    {
        public SmartArrayList<Address> list = new SmartArrayList<Address>(){
			private static final long serialVersionUID = -1220659906391625910L;
			public Address createNewArrayElement() {return new Address();}};						
    }
	
	public static class JobPage extends Page
    {
        public SmartArrayList<JobOffer> list = new SmartArrayList<JobOffer>(){
			private static final long serialVersionUID = -1220659906391625910L;
			public JobOffer createNewArrayElement() {return new JobOffer();}};
        /**
         * Extends Page, so each offer can also hold status, message, title, subtitle and param
         * from its own dict.
         */
        public static class JobOffer extends Page
        {
            public String content;
            public String content2;
            public String iconId;
            public String phone;
        }
    }
	
	public static class IconsPage extends Page
    {	
    	public SmartArrayList<Icons.Icon.Data> list = new SmartArrayList<Icons.Icon.Data>(){
			private static final long serialVersionUID = -2415594635031087753L;
			public Icons.Icon.Data createNewArrayElement() {return new Icons.Icon.Data();}};
		
		public static class WContext extends IconsPage
	    {
	    	public SmartArrayList<SwitchData> context_list = new SmartArrayList<SwitchData>(){
				private static final long serialVersionUID = -1361566015971135170L;
				public SwitchData createNewArrayElement() {return new SwitchData();}};	
	    }
    }
	
	public static class CompanyPage extends Page
    {
        /**
         * Counts and ids are Strings too, because the handler always sets the text content. A
         * field of any other type would make Field.set throw, which is only logged.
         */
        public String hot_pies;
        public String info_source;
        public String phone;
        public String service_cnt;
        public String reviewsCnt;
        public String address_cnt;
        public String sched;
        public String review;
        public String desc;
        
        public String id;
        public SmartArrayList<SwitchData> top_menu = new SmartArrayList<SwitchData>(){
			private static final long serialVersionUID = -1361566015971135170L;
			public SwitchData createNewArrayElement() {return new SwitchData();}};
		/**
		 * The only list in this file built with a resource type, gallery_photos, which is kept in
		 * photoResType.
		 */
		public SmartArrayList<Photo> photo = new SmartArrayList<Photo>(Cash.ResourceTypes.gallery_photos){
			private static final long serialVersionUID = 8281539715758736002L;
			public Photo createNewArrayElement() {return new Photo();}};
    }
	
	public static class Address
    {
        public String phone;
        public String title;
        public String content;
        public String scheme;
        public String runsCampaigns;
        public String lat;
        public String lon;
    }
	
	public static class Review
    {
        public String name;
        public String date;
        public String rate;
        public String body;
        public String compId;
        public Review(){}
        /**
         * Fills only the company id, body and rate. name and date stay null.
         */
        public Review(String cId, String bd, String rt)
        {
        	this.compId = cId;
            this.body = bd;
            this.rate = rt;        	
        }
    }
	
	public static class BeforeRegister extends StatusAndMessage
    {
        public String captchaId;
    }
	
	public static class RegisterInfo extends StatusAndMessage
    {
        public String info;
    }
	
	public static class UserProfile extends StatusAndMessage
     {
        public String nickname;
        public String name;
        public String surname;
        public String sex;
        public String birthdate;
        public String phone;
        public String email;
     }
	
	public static class UploadImageStatus extends StatusAndMessage
    {
        public String photoId;
    }	
	
	/**
	 * A caption and ref pair used for menu and context entries, filled by the handler or by the
	 * two-argument constructor.
	 */
	public static class SwitchData
    {
        public String caption;
        public String ref;
        public SwitchData(){}
        public SwitchData(String cap, String rf)
        {
            this.caption = cap;
            this.ref = rf;
        }
    }
	
	public static class Company
    {
        public String desc;
        public String phone;
        public String infoSource;
        public String reviewsCnt;
        public String title;
        public String addressCnt;
        public String id;
        public String work_today;
        public String schedule_comment;
        public String hotPies;
        public String servicesCnt;
        /**
         * These are plain ArrayLists. The handler's array step casts fields to SmartArrayList, so
         * it cannot fill them, and these lists are left to code to populate.
         */
        public ArrayList<Bitmap> pict = new ArrayList<Bitmap>();
        public ArrayList<String> pictId = new ArrayList<String>();
        public ArrayList<SwitchData> topMenu = new ArrayList<SwitchData>();
        public Review review = new Review();
    }
	public static class Photo
    {
        public String pId;
    }	
	
}
