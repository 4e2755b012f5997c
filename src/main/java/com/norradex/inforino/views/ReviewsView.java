/*
 * Company reviews screen. setParams stores a company id and schedules a refresh. update downloads
 * that company's reviews digest behind a loading dialog, and the main-button callback opens a
 * dialog for adding a review to the same company.
 */
package com.norradex.inforino.views;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Main;
import com.norradex.inforino.MyDialogs;

public class ReviewsView extends DataTypes.DigestPage.DefaultDigestView implements Main.MainButtonCallback
{

	public ReviewsView setParams(String _companyId)
	{
		if (this.savedParams != _companyId)
		{
			savedParams = _companyId;
			setRefreshMode(RefreshMode.refresh);
		}
		return this;
	}
	
	@Override
	public void update(RefreshMode mode)
	{
		// Loads reviews for the company id in savedParams. The mode decides whether the cache may
		// answer.
		new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.reviews,
																		DataTypes.DigestPage.class,
																		(String)this.savedParams).setCacheUsing(mode),
									this, getProgressDialog(null, null)).execute();
	}
	
	@Override
	public void callback()
	{
		// Uses the id from the last setParams; if setParams never ran, the dialog gets null.
		new MyDialogs.AddReviewDialog((String)savedParams).show();
	}

}
