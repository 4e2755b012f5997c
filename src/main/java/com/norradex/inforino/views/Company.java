/*
 * Company card and company services screens. CompanyView loads the company page for the id in
 * savedParams, using a different resource type when the card was opened with the paid flag. It
 * fills the text sections, a menu list and a photo gallery. Taps on the schedule, address and
 * review rows go to the reference dispatcher, the address view, the reviews view or the add-review
 * dialog. The description starts hidden on each load and is toggled by callback.
 * CompanyServicesView loads a services digest for a company id and shows it with its own adapter.
 */
package com.norradex.inforino.views;

import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Main;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;
import com.norradex.inforino.Utility;

public class Company {
	
	/**
	 * Company card: loads the company page for the id in savedParams and fills its sections. The
	 * top right button dials the company phone.
	 */
	public static class CompanyView extends MyViewBase implements View.OnClickListener, Main.MainButtonCallback
	{	
		 /**
		  * Taken from each successful reply and used by the top-right button.
		  */
		 String phone;
		 MyGallery gallery;
		 TextView  review,
				   reviews,
				   galleryHeader,
				   workToday,
				   infoSource, how2find,
				   desc;
		 /**
		  * Set only by the two-argument setParams and cleared at the end of each update, so it
		  * affects a single load.
		  */
		 private boolean openFromPaidRef = false;
		 MyList compDescItems;
		 
		 private ScrollView scrollViewContainer;
		 
		 public CompanyView()
		 {
			 MainContent 			= Share.main.layoutInflater.inflate(R.layout.company, null);
			 galleryHeader			= (TextView) 	MainContent.findViewById(R.id.company_photo_section);  
			 review					= (TextView) 	MainContent.findViewById(R.id.company_review);  review.setOnClickListener(this);
			 infoSource				= (TextView) 	MainContent.findViewById(R.id.company_info_source);
			 workToday				= (TextView) 	MainContent.findViewById(R.id.company_work_today); workToday.setOnClickListener(this);
			 scrollViewContainer	= (ScrollView)	MainContent.findViewById(R.id.company_view_scroll_container);
			 desc 					= (TextView)	MainContent.findViewById(R.id.company_desc);
			 reviews 				= (TextView)	MainContent.findViewById(R.id.company_reviews_section); reviews.setText("\u041e\u0442\u0437\u044b\u0432\u044b");
			 how2find				= (TextView)	MainContent.findViewById(R.id.company_how2find_us);     how2find.setOnClickListener(this);
			 			
			 compDescItems = (MyList)MainContent.findViewById(R.id.company_description_items);
			 compDescItems.setOnItemClickListener(new  MyList.SwitchAdapter.DefaultOnItemClickListener());
			 
			 gallery = (MyGallery) MainContent.findViewById(R.id.company_gallery);
			 gallery.setImageOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TransferSystem.ParseRef("SHOW_PHOTO:"+v.getTag());
				}
			});
			 
			 showPhoneIcon = true; 
		 }
		    
		 public CompanyView setParams(String _companyId)
		 {
			 return setParams(_companyId, false);
		 }
		 public CompanyView setParams(String _companyId, boolean paidRef)
		 {
			 // _companyId must not be null because equals is called on it. A new id resets the
			 // scroll to the top and marks the view for refresh. The same id leaves the paid flag
			 // unchanged.
			 if(!_companyId.equals(savedParams))
			 {
				 this.openFromPaidRef = paidRef;
				 savedParams = _companyId;
				 setRefreshMode(MyViewBase.RefreshMode.refresh);
				 scrollViewContainer.scrollTo(0, 0);
			 }
			 return this;
		 }
		 
		 @Override
		 public void update(MyViewBase.RefreshMode mode) {
 			if(savedParams!=null)
 			{
 				new ComplicatedWork(
 						new ExternalTasks.SmartDownloadAndParce<DataTypes.CompanyPage>(
 								openFromPaidRef?Cash.ResourceTypes.companyFromHotpies : Cash.ResourceTypes.company, 
 								DataTypes.CompanyPage.class,
 								(String)savedParams).setCacheUsing(mode),
 								
 						new ComplicatedWork.ExchangerClient<DataTypes.CompanyPage>(){

 							@Override
 							public void OnSuccess(DataTypes.CompanyPage result) {
 								if(result.status!=null && result.status.equals("OK"))
 								{
 									// The reply's id replaces the requested one, so later
 									// comparisons and the address and review screens use it.
 									savedParams = result.id;
 									phone = result.phone;
 									mainTitle = result.title;
 									infoSource.setText(result.info_source);
 									
 									// Each load hides the description again; callback is the only
 									// code here that shows it.
 									if(desc.getVisibility()!=View.GONE)
 										desc.setVisibility(View.GONE);
 									desc.setText(result.desc);
 									reviews.setText("\u041e\u0442\u0437\u044b\u0432\u044b ("+result.reviewsCnt+")");
	 								if(result.review!=null)
	 								{
	 									review.setText(Html.fromHtml(result.review), TextView.BufferType.SPANNABLE);
	 								}	 									
	 								else
	 									review.setText(null);
	 								review.setTag(result.reviewsCnt);
	 								if(result.sched!=null)	 		 									
	 									workToday.setText(Html.fromHtml(result.sched),TextView.BufferType.SPANNABLE);
	 								else
	 									workToday.setText(null);
	 								// address_cnt must be non-null here. With zero addresses the
	 								// schedule tap goes to the dispatcher as a "p:" phone
	 								// reference; otherwise its null tag makes onClick open the
	 								// address list.
	 								if(result.address_cnt.equals("0"))
	 									workToday.setTag("p:"+result.phone);
	 								else
	 									workToday.setTag(null);
	 								how2find.setText("\u041d\u0430\u0448 \u0430\u0434\u0440\u0435\u0441 ("+result.address_cnt+")"); how2find.setTag(result.address_cnt);
	 								compDescItems.setAdapter(new MyList.SwitchAdapter(result.top_menu));
	 								
	 				 				// Runs after setAdapter, so the new rows are the ones
	 				 				// measured.
	 				 				Utility.setListViewHeightBasedOnChildren(compDescItems);
	 				 				if(gallery!=null)
	 				 				{
	 				 					// result.photo must be non-null. An empty list hides the
	 				 					// header and the gallery and clears the old images.
	 				 					if(result.photo.size()>0)
	 				 					{
	 				 						galleryHeader.setVisibility(View.VISIBLE);
	 				 						gallery.setVisibility(View.VISIBLE);
	 				 						gallery.AsyncUpdate(result.photo);
	 				 					}
	 				 					else
	 				 					{
	 				 						galleryHeader.setVisibility(View.GONE);
	 				 						gallery.setVisibility(View.GONE);
	 				 						gallery.clean();	 				 						
	 				 					}
	 				 				}
	 				 				// install runs only for an "OK" reply, so a failed load leaves
	 				 				// the previous screen content in place.
	 				 				install();
 								}
 								else
 								{
 									setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
 									MyViewBase.showWarningDialog(result.message);
 								}
 							}

 							@Override
 							public void OnFail() {
 								// A failed load also forces the next refresh past the cache and
 								// shows a generic error.
 								setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
 								MyViewBase.showErrorDialog(null);
 							}
 					
 						}, 
 						MyViewBase.getProgressDialog(null,	null)).execute();
 			}
 			// This reset runs right after the asynchronous load is started, not after it finishes,
 			// so a later update uses the plain company resource unless setParams sets the flag
 			// again.
 			openFromPaidRef = false;
		 	}

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.company_work_today:
				// A null tag, set when the company has addresses, opens the address list for the
				// current company.
				String tag = (String)v.getTag();
				if(tag!=null)
				{
					TransferSystem.ParseRef(tag);
				}
				else
				{
					((AddressView)ScreenFactory.Views.addressView.get()).setParams((String)savedParams).startInstall();
				}
				break;
			case R.id.main_layout_top_right_button:
					TransferSystem.ParseRef("t:"+phone);
				break;
			case R.id.company_how2find_us:
				String addrCnt = (String) v.getTag();	
				// A missing tag counts as zero addresses; e.g. the tag "2" opens the address list
				// and "0" shows a toast.
				int address_cnt = 0;
				if(addrCnt!=null)
					 address_cnt = Integer.parseInt(addrCnt);
				if(address_cnt>0)
					((AddressView)ScreenFactory.Views.addressView.get()).setParams((String)savedParams).startInstall();
				else
				 {
					Toast.makeText(Share.getContext(), "\u0434\u043b\u044f \u044d\u0442\u043e\u0439 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438 \u0430\u0434\u0440\u0435\u0441\u0430 \u043d\u0435 \u0437\u0430\u0434\u0430\u043d\u044b", Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.company_review:
				String rCnt = (String) v.getTag();
				// A count of exactly "0" opens the add-review dialog, and any other count, or no
				// tag, opens the reviews list.
				if(rCnt!=null && rCnt.equals("0"))
				{					
					new MyDialogs.AddReviewDialog((String)savedParams).show();
				}
				else
				{
					((ReviewsView)ScreenFactory.Views.reviewsView.get()).setParams((String)savedParams).startInstall();
				}
				break;
			}			
		}

		@Override
		public void callback() {
			// The first tap shows the description if it has text, otherwise a toast appears and
			// the description stays hidden; the next tap hides it.
			if(desc.getVisibility()==View.GONE)
			{
				if(desc.getText().length()>0)
					desc.setVisibility(View.VISIBLE);
				else
					Toast.makeText(Share.main, "\u0414\u043b\u044f \u044d\u0442\u043e\u0439 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438 \u043d\u0435\u0442 \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u044f", Toast.LENGTH_SHORT).show();
			}
			else
			{
				desc.setVisibility(View.GONE);
			}
			
		}
	}

	static public class CompanyServicesView extends DataTypes.DigestPage.DefaultDigestView
	{
		public CompanyServicesView setParam(String _companyId)
		{
				// Only a new id marks the list for refresh.
				if(!_companyId.equals(savedParams))
				{
					savedParams = _companyId;
					setRefreshMode(MyViewBase.RefreshMode.refresh);
				}
			 return this;
		}
		@Override
		public void update(MyViewBase.RefreshMode mode) {
				// With no id set, no load starts.
				if(savedParams!=null)
					new ComplicatedWork(
							new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
									Cash.ResourceTypes.company_services,
									DataTypes.DigestPage.class,
									(String)savedParams).setCacheUsing(mode),
							this, MyViewBase.getProgressDialog(null,	null)).execute();
		}
		
		@Override
		public void OnSuccess(DataTypes.DigestPage result)
		{	
			// Any status other than "OK" forces the next refresh past the cache and shows the
			// server message instead of the list.
			if(result.status!=null && result.status.equals("OK"))
			{	
				setMainTitle(result.title);
				setSubTitle(result.subtitle);
				list.setAdapter(new MyList.AdapterCompanyServices(result.list));
				install();
			}
			else
			{
				setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
				MyViewBase.showWarningDialog(result.message);
			}
		}
	}
}
