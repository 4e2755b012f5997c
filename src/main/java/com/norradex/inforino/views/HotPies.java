/*
 * Three digest-page screens for hot pies: a section list fetched with the fixed id "0", the list
 * for one chosen section, and a single entry chosen by param. Each setParam forces a refresh only
 * when it receives a different String object. Each update passes a cache-aware download of its
 * resource type to ComplicatedWork.
 */
package com.norradex.inforino.views;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;

public class HotPies {
	
	public static class HotPiesSectionsView extends DataTypes.DigestPage.DefaultDigestView {

		@Override
		public void update(MyViewBase.RefreshMode rm) {
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
					Cash.ResourceTypes.hotPiesSection,DataTypes.DigestPage.class, "0")
					.setCacheUsing(rm), this, getProgressDialog(
					null, null)).execute();
		}
		
	}
	
	public static class HotPiesListView extends DataTypes.DigestPage.DefaultDigestView {

		public HotPiesListView setParam(String hotPiesSection) {
			// This compares references, so an equal id in a new String object still triggers a
			// refresh.
			if(savedParams!=hotPiesSection) {
				savedParams=hotPiesSection;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			
			return this;
		}
		@Override
		public void update(MyViewBase.RefreshMode rm) {
			// The resource type is the same as the sections screen's; only the saved section id
			// replaces "0".
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
					Cash.ResourceTypes.hotPiesSection,DataTypes.DigestPage.class, (String)savedParams)
					.setCacheUsing(rm), this, getProgressDialog(
					null, null)).execute();
		}
		
		
	}
	
	public static class HotPiesView extends DataTypes.DigestPage.DefaultDigestView {

		public HotPiesView setParam(String param) {
			if(savedParams!=param){
				savedParams=param;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			return this;
		}
		@Override
		public void update(MyViewBase.RefreshMode rm) {
			// The saved param chosen in setParam selects which hot-pies entry is downloaded.
			new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
					Cash.ResourceTypes.hotPies,DataTypes.DigestPage.class, (String)savedParams)
					.setCacheUsing(rm), this, getProgressDialog(
					null, null)).execute();
		}

	}

	
}
