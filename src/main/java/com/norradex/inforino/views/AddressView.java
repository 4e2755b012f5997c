/*
 * Downloads one company's address page and shows it as a list whose rows offer a call action and a
 * map action. update starts an asynchronous load keyed by the company id that setParams stores in
 * savedParams. OnSuccess then takes one of two paths: it fills the titles and adapter and calls
 * install, or it switches to refreshNoCache and shows the server message. A map tap opens the map,
 * the route photo or a two-item chooser, depending on which of the two tag values are present.
 */
package com.norradex.inforino.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.norradex.inforino.ActivityMapView;
import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;

/**
 * Shows the address list of one company; savedParams holds the company id given to setParams.
 */
public class AddressView extends MyList.MyListPageView implements ComplicatedWork.ExchangerClient<DataTypes.AddressPage> {

	@Override
	public void update(MyViewBase.RefreshMode mode) {
		// Until an id is set through setParams, nothing is loaded.
		if(this.savedParams!=null)
		{
			// The mode passed in decides whether the cached copy may be used, and this view is the
			// client that receives OnSuccess.
			new ComplicatedWork(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.AddressPage>(
							Cash.ResourceTypes.address,
							DataTypes.AddressPage.class,
							(String)this.savedParams).setCacheUsing(mode),
					this, MyViewBase.getProgressDialog(null,	null)).execute();
		}
	};
	
	@Override
	public void OnSuccess(DataTypes.AddressPage result) {
		// Any status other than "OK", including a missing one, goes to the warning branch.
		if(result.status!=null && result.status.equals("OK"))
		{	
			setMainTitle(result.title);
			setSubTitle(result.subtitle);
			
			MyList.AddressAdapter adp = new MyList.AddressAdapter(result.list, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId())
					{
					case R.id.list_item_address_call:
						// The call button's tag is a reference string handed as is to the app's
						// reference dispatcher.
						TransferSystem.ParseRef((String)v.getTag());
						break;
					case R.id.list_item_address_map:
						// tag[0] is the map location, tag[1] is the route photo
						final String[] tag = (String[])v.getTag();
						// With both values present the user picks from two items: item 0 opens the
						// map and item 1 the route photo.
						if(tag[0]!=null && tag[1]!=null)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
							builder.setTitle("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435:");
							final CharSequence[] items = {"\u041f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u043d\u0430 \u043a\u0430\u0440\u0442\u0435", "\u0421\u0445\u0435\u043c\u0430 \u043f\u0440\u043e\u0435\u0437\u0434\u0430"};

							builder.setItems(items, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int item) {
							    	if(item==0)
							    	{
							    		ActivityMapView.ShowMap(tag[0]);
							    	}
							        else if(item==1)
							        {
							        	// The photo id gets the "SHOW_PHOTO:" prefix, the same
							        	// form used below when only the photo is present.
							        	TransferSystem.ParseRef("SHOW_PHOTO:"+tag[1]);
							        }
							        
							    }
							});
							builder.create().show();
						}
						else
						{
							// With only one value, that one opens directly; with neither, the tap
							// does nothing.
							if(tag[0]!=null)
							{
								ActivityMapView.ShowMap(tag[0]);
							}
							else if (tag[1]!=null)
							{
								TransferSystem.ParseRef("SHOW_PHOTO:"+tag[1]);
							}
						}
						break;
					}
					
				}});
			// The listener and adapter are set before install, so the list is complete when shown.
			list.setOnItemClickListener(listItemOnClick);
			list.setAdapter(adp);
			install();
		}
		else
		{
			// After a bad status the next refresh skips the cache.
			setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
			MyViewBase.showWarningDialog(result.message);
		}
	};
	
	public AddressView setParams(String _company_id)
	{
		// Storing a new id also marks the view for refresh; otherwise the loaded list is kept.
		if(savedParams!=_company_id)
		{
			savedParams = _company_id;
			setRefreshMode(MyViewBase.RefreshMode.refresh);
		}
		return this;	
	}
}
