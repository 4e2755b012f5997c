/*
 * Private zone screen, inflated from pzone_more_view through Share.main's layout inflater. Its one
 * wired button opens the job list for lookingForEmployers filtered by the id "myCV". It shows the
 * shared prPanel as its bottom panel.
 */
package com.norradex.inforino.privatezone;

import android.view.View;

import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.views.BottomButtonsPanel;
import com.norradex.inforino.views.Job;
import com.norradex.inforino.views.MyViewBase;

public class PzoneMoreView extends MyViewBase implements View.OnClickListener {

	public PzoneMoreView()
	{
	setViewType(ViewType.PZone);
	MainContent = Share.main.layoutInflater.inflate(R.layout.pzone_more_view, null);
	
	MainContent.findViewById(R.id.pzone_more_my_cv_button).setOnClickListener(this);
	
	bottomButtonPanel = BottomButtonsPanel.prPanel;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.pzone_more_my_cv_button:
			Job.ShowJobOfferById(Job.JobParam.lookingForEmployers, "myCV");
			break;
		}
	}
}
