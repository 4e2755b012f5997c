/*
 * Three screens that take the user from a country list to its towns and, when offered, its
 * regions. CountriesView loads the countries icon page. Tapping a country saves its ref as the
 * user's country and opens TownsView for it. TownsView loads that country's towns and adds a
 * regions button panel when the server sends the "show_regions" param. Tapping a town saves the
 * town's id and name, clears screens and cache, and goes to that town's home reference. Each
 * update passes a download-and-parse task, with the refresh mode's cache choice, to
 * ComplicatedWork together with the view.
 */
package com.norradex.inforino.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Params;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;

public class CountryTowns {

	
	
	public static class CountriesView extends IconsViews.IconsTextView {
		public CountriesView() {
			init();
		}

		private void init() {
			setViewType(MyViewBase.ViewType.Section);
			MainContent = Share.main.layoutInflater.inflate(
					R.layout.countries, null);
			table = (TableLayout) MainContent
					.findViewById(R.id.table_with_icons);
		}

		@Override
		public void update(MyViewBase.RefreshMode rm) {
			// The refresh mode decides whether a cached countries page may be reused; this view is
			// passed in to receive the parsed result.
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.IconsPage>(
					Cash.ResourceTypes.countries,DataTypes.IconsPage.class).setCacheUsing(rm), this,
					getProgressDialog(null, null)).execute();
		}

		@Override
		public void onClick(View v) {
			// The cast assumes every click reaching this listener comes from an Icons.Icon.
			Icons.Icon ii = (Icons.Icon) v;
			Params.params.user_country_id.setValue(ii.item.ref);
			((TownsView)ScreenFactory.Views.townsView.get()).setParams(ii.item.ref).startInstall();
		}
	}
	
	public static class CountryRegionsView extends DataTypes.DigestPage.DefaultDigestView {

		public CountryRegionsView setParams(String countryId) {
			// This compares references, not contents, so an equal id held in another String object
			// still counts as a change and forces a refresh; TownsView.setParams works the same
			// way.
			if(savedParams!=countryId){
				savedParams=countryId;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			return this;
		}
		@Override
		public void update(MyViewBase.RefreshMode rm) {
			new ComplicatedWork(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
							Cash.ResourceTypes.country_regions,
							DataTypes.DigestPage.class, (String) savedParams).setCacheUsing(rm), this,
							getProgressDialog(null, null)).execute();
		}
		
	}
	
	public static class TownsView extends IconsViews.IconsTextView {
		public TownsView() {
			init();
		}

		private void init() {
			setViewType(MyViewBase.ViewType.Section);
			MainContent = Share.main.layoutInflater.inflate(
					R.layout.towns, null);
			table = (TableLayout) MainContent
					.findViewById(R.id.table_with_icons);
		}

		public TownsView setParams(String countryId) {
			if(savedParams!=countryId){
				savedParams=countryId;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			return this;
		}

		@Override
		public void update(MyViewBase.RefreshMode rm) {
			// The saved country id selects which country's towns are downloaded.
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.IconsPage>(
					Cash.ResourceTypes.towns,DataTypes.IconsPage.class,(String) savedParams).setCacheUsing(rm), this,
					getProgressDialog(null, null)).execute();
		}
		
		@Override
		public void OnSuccess(DataTypes.IconsPage resp) {
			// Any status other than "OK", including null, sets refreshNoCache for the next update
			// and shows the server's message instead of the icons.
			if (resp.status!=null 
				&& resp.status.equals("OK")) {
				// The panel is rebuilt on every successful load, so opening a country without
				// "show_regions" drops the panel left by a previous country.
				if (resp.param != null && resp.param.equals("show_regions")) {
					bottomButtonPanel = new BottomPanel((String)savedParams);
				} else {
					bottomButtonPanel = null ;
				}
				super.OnSuccess(resp);
			} else  {
				setRefreshMode(MyViewBase.RefreshMode.refreshNoCache);
				MyViewBase.showWarningDialog(resp.message);
			} 
			
		}

		@Override
		public void onClick(View v) {
			Icons.Icon ii = (Icons.Icon) v;
			Params.params.user_town_id.setValue(ii.item.ref);
			Params.params.user_town_name.setValue(ii.item.content);
			// Screens and cached data are cleared before navigating, so nothing loaded for the old
			// town is reused for the new one.
			ScreenFactory.Clear();
			Cash.clean();
			TransferSystem.ParseRef("HOME:" + ii.item.ref);
		}

		public static class BottomPanel extends BottomButtonsPanel implements View.OnClickListener {
			
			/**
			 * Captured when the panel is built, so the regions button opens the regions of the
			 * country whose towns were loaded.
			 */
			private String countryId;

			public BottomPanel(String cId) {
				super(R.layout.country_regions_control);
				countryId = cId;
			}
			
			@Override
			public void install(ViewGroup v) {
				super.install(v);
				// The button is looked up in the container v after the base install has run on it.
				v.findViewById(R.id.region_button).setOnClickListener(this);
			}
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.region_button:
					((CountryRegionsView)ScreenFactory.Views.countryRegionsView.get())
						.setParams(countryId)
						.startInstall();
					break;

				default:
					break;
				}
				
			}
		}
	}
}
