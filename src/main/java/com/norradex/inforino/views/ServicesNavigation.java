/*
 * Screens for browsing services: a branch digest, the firms in a branch, and search results that
 * reuse the firm list. Each screen stores its query in savedParams through setParams and loads it
 * in update with a download-and-parse task shown behind a progress dialog, and OnSuccess receives
 * the parsed page. On a status other than OK the screen shows a warning and sets refreshNoCache so
 * its next show reloads past the cache; on success it fills its content and installs itself. The
 * search action opens a search dialog scoped to the current branch or section.
 */
package com.norradex.inforino.views;

import android.widget.Toast;

import com.norradex.inforino.ActivityAddressesOnMap;
import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Main;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.Share;
import com.norradex.inforino.UserLocator;
import com.norradex.inforino.Utility;

public class ServicesNavigation
{

	public static class ServiceBranchView extends DataTypes.DigestPage.DefaultDigestView implements Main.OnSearchCallback
	{
		
		public ServiceBranchView()
		{
			// The buttons of this panel are filled from the page's context list in OnSuccess.
			this.bottomButtonPanel = BottomButtonsPanel.tb4;
		}
	
		public ServiceBranchView setParams(String _branchId)
		{
			if (savedParams != _branchId)
			{
				savedParams = _branchId;
				setRefreshMode(RefreshMode.refresh);
			}
			return this;
		}
		
		@Override
		public void update(RefreshMode mode)
		{		
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.services_branch,
																			DataTypes.DigestPage.WContext.class,
																			(String)this.savedParams).setCacheUsing(mode),
										this, getProgressDialog(null, null)).execute();
		}
		
		@Override
		public void OnSuccess(DataTypes.DigestPage result)
		{
			// A missing status counts as failure; the screen is not installed, so the previous
			// screen stays shown.
			if (result.status == null || !result.status.equals("OK"))
			{
				setRefreshMode(RefreshMode.refreshNoCache);
				showWarningDialog(result.message);
			}
			else
			{
				super.OnSuccess(result);
				if(bottomButtonPanel != null ) {
					// The cast holds because update asks the parser for DigestPage.WContext.
					DataTypes.DigestPage.WContext page = (DataTypes.DigestPage.WContext)result;
					if(page.context_list != null) {
						// Relies on the panel set in the constructor being a Text4Buttons.
						BottomButtonsPanel.Text4Buttons bottomButtons = (BottomButtonsPanel.Text4Buttons)(bottomButtonPanel);
						bottomButtons.setData(page.context_list);
					}
				}
			}
		}

		@Override
		public void OnSearch()
		{
			new MyDialogs.SearchDialog(Share.main.mainTitleText.getText().toString(), (String)savedParams).show();
		}
		
	}
	
	public static class FirmsView extends MyList.MyListPageView implements ComplicatedWork.ExchangerClient<DataTypes.DigestPage>, Main.OnSearchCallback
	{
		/**
		 * result.param from the last successful load; SearchResultView passes it to the map.
		 */
		private String companyIds;
		
		public FirmsView()
		{	
			super();
			listItemOnClick = new MyList.DigestAdapter.OnDigestItemClickListener();
		}
		
		public FirmsView setParams(String _branchId)
		{
			if (savedParams != _branchId)
			{
				savedParams = _branchId;
				setRefreshMode(RefreshMode.refresh);
			}
			return this;
		}

		@Override
		public void update(RefreshMode mode)
		{
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.firms,
																			DataTypes.DigestPage.class,
																			(String)this.savedParams).setCacheUsing(mode),
										this, getProgressDialog(null, null)).execute();
		}
		
		public String getListedCompanyIds()
		{
			return companyIds;
		}
		
		@Override
		public void OnSuccess(DataTypes.DigestPage result)
		{
			if (result.status == null || !result.status.equals("OK"))
			{
				setRefreshMode(RefreshMode.refreshNoCache);
				showWarningDialog(result.message);
			}
			else
			{
				setMainTitle(result.title);
				setSubTitle(result.subtitle);
				companyIds = result.param;
				list.setOnItemClickListener(listItemOnClick);
				// A new adapter on each load replaces the whole list contents.
				MyList.DigestAdapter adapter = new MyList.CompanyAdapter(result.list);
				list.setAdapter(adapter);
				install();
				// install() leaves the titles alone when this screen is already current.
				UpdateTitles();
			}
		}

		@Override
		public void OnSearch()
		{
			new MyDialogs.SearchDialog(Share.main.mainTitleText.getText().toString(), (String)savedParams).show();
		}
	};
	
	/**
	 * Inherits OnSuccess from FirmsView, so results are listed as companies and their ids are kept
	 * for the map button.
	 */
	public static class SearchResultView extends FirmsView implements Main.MainButtonCallback
	{
		@Override
		public void OnSearch()
		{
			// Here savedParams holds a SearchParams, not a String. It must be set through the
			// three-argument setParams.
			SearchParams sp = (SearchParams)savedParams;
			new MyDialogs.SearchDialog(sectionName, sp.sectionId).show();
		}
		
		private String sectionName;
		
		static class SearchParams
		{
			String query;
			String sectionId;
			SearchParams(String _query, String _sectionId)
			{
				query = _query;
				sectionId = _sectionId;
			}
		}
		
		public SearchResultView setParams(String _query, String _sectionId, String _sectionName)
		{
			sectionName = _sectionName;
			// Unlike the other setParams methods, this one always schedules a refresh, even when
			// the query and section are unchanged; savedParams is replaced only when one of them
			// differs.
			if (savedParams == null)
				savedParams = new SearchParams(_query, _sectionId);
			else
			{
				SearchParams sp = (SearchParams)savedParams;
				if (!sp.query.equals(_query) || !sp.sectionId.equals(_sectionId))
					savedParams = new SearchParams(_query, _sectionId);
			}
			setRefreshMode(RefreshMode.refresh);
			return this;
		}
		
		@Override
		public void update(RefreshMode mode)
		{
			SearchParams sp = (SearchParams)savedParams;
			// The query is URL-encoded and sent with the section id and the current location
			// string from UserLocator.
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.search,
																		DataTypes.DigestPage.class,
																		Utility.URLEncode(sp.query), sp.sectionId, UserLocator.getLocationString()).setCacheUsing(mode),									
										this, getProgressDialog(null, null)).execute();
		}
		
		@Override
		public void callback()
		{
			String listedCompanyIds = getListedCompanyIds();
			// When the last load returned no company ids, a toast is shown instead of the map.
			if (listedCompanyIds != null && listedCompanyIds.length() > 0)
				ActivityAddressesOnMap.ShowMap(ActivityAddressesOnMap.MapType.COMPANY, getListedCompanyIds(), UserLocator.getLocation());
			else
				Toast.makeText(Share.main, "Невозможно отобразить на карте", Toast.LENGTH_SHORT).show();
		
		}
	};
}
