/*
 * Cinema screens built on the shared digest list view. FilmsList loads the film digest.
 * CinemaScheduleView loads a schedule filtered by a film or a cinema id and a day, read from a
 * CinemaParams object kept in savedParams, and sends the user's location string with the request.
 * Both views show rows through CinemaAdapter, whose read-more button opens a text dialog with the
 * item's second content. The schedule view's main-button callback opens a day chooser seeded with
 * the current day.
 */
package com.norradex.inforino.views;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.ImageAsyncLoader;
import com.norradex.inforino.Main;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.UserLocator;

import java.util.ArrayList;

public class CinemaSchedule {
	
	public static class FilmsList extends DataTypes.DigestPage.DefaultDigestView
	{

		@Override
		public void update(MyViewBase.RefreshMode mode) {
			// The current time goes in whole seconds, e.g. 12345678 ms becomes
			// "&currentTime=12345".
			new ComplicatedWork(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
							Cash.ResourceTypes.films,
							DataTypes.DigestPage.class,
							"&currentTime="+System.currentTimeMillis()/1000).setCacheUsing(mode),
					this, MyViewBase.getProgressDialog(null, null)).execute();
			
		}
	
		@Override
		public void OnSuccess(DataTypes.DigestPage result) {
			// Uses the base class's two-argument OnSuccess with a cinema adapter in place of its
			// default adapter.
			OnSuccess(result,new CinemaAdapter(result.list));
		}

	}
	public static class CinemaScheduleView extends DataTypes.DigestPage.DefaultDigestView implements Main.MainButtonCallback
	{
		/**
		 * Query state held in savedParams; each id setter clears the other id, so at most one of
		 * them is set through the setters.
		 */
		private static class CinemaParams
		{
			public String filmId;
			public String cinemaId;
			public int day = 0;
		}
		
		private String filmSearchParams;
		public CinemaScheduleView()
		{
			// savedParams starts as a CinemaParams, and the setters, update and callback cast it
			// back to that type.
			this.savedParams = new CinemaParams();
		}
		
		public CinemaScheduleView setFilmId(String _filmId)
		{
			CinemaParams pr = (CinemaParams)this.savedParams;
			// Choosing a film clears the cinema and resets the day to 0, even when the film id is
			// unchanged.
			pr.cinemaId = null;
			pr.day = 0;
			// Only a different film id marks the view for refresh; the resets above do not mark it
			// on their own.
			if(_filmId!=pr.filmId)
			{
				pr.filmId = _filmId;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			return this;
		}
		
		public CinemaScheduleView setCinemaId(String _cinemaId)
		{
			CinemaParams pr = (CinemaParams)this.savedParams;
			pr.filmId = null;
			pr.day = 0;
			if(_cinemaId!=pr.cinemaId)
			{
				pr.cinemaId = _cinemaId;
				setRefreshMode(MyViewBase.RefreshMode.refresh);
			}
			return this;
		}
		
		public CinemaScheduleView setDay(int _day)
		{
			CinemaParams pr = (CinemaParams)this.savedParams;
			// Any day outside 1..2 falls back to 0, e.g. setDay(3) stores 0. setDay never marks
			// the view for refresh.
			pr.day = 0;
			if(_day>0 && _day<=2)
			{
				pr.day = _day;
			}
			return this;
		}
		
		@Override
		public void update(MyViewBase.RefreshMode mode) {
			// Builds the query, e.g. filmId "7" and day 1 give "&day=1&filmId=7&currentTime=" plus
			// seconds. The day is always sent, even when 0.
			CinemaParams pr = (CinemaParams)this.savedParams;
			String params = "";
			params+="&day="+pr.day;
			if(pr.filmId!=null) params +="&filmId="+pr.filmId;
			if(pr.cinemaId!=null) params +="&cinemaId="+pr.cinemaId;
			params += "&currentTime="+System.currentTimeMillis()/1000;
			new ComplicatedWork(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.DigestPage>(
							Cash.ResourceTypes.filmSchedule,
							DataTypes.DigestPage.class,
							params, 
							UserLocator.getLocationString()).setCacheUsing(mode),
					this, MyViewBase.getProgressDialog(null, null)).execute();
		}
		
		public String getFilmSearchParams()
		{
			return filmSearchParams;
		}
		@Override
		public void OnSuccess(DataTypes.DigestPage result) {
			// The base call handles the status and the adapter, and titles are updated only on
			// "OK".
			super.OnSuccess(result, new CinemaAdapter(result.list));
			if(result.status!=null && result.status.equals("OK"))
			{
				UpdateTitles();
			}
			// filmSearchParams is overwritten on every reply, including one with a failed status.
			this.filmSearchParams = result.param;
		}

		@Override
		public void callback() {
			CinemaParams pr = (CinemaParams)this.savedParams;
			// The second argument is true when no cinema id is set, that is, when the schedule is
			// not tied to a cinema.
			MyDialogs.ChooseCinemaScheduleDay dlg = new MyDialogs.ChooseCinemaScheduleDay(pr.day,pr.cinemaId==null);
			dlg.show(this);
		}
		
		
	}
	
	public static class CinemaAdapter extends MyList.DigestAdapter
	{

		public CinemaAdapter(ArrayList<DataTypes.DigestPage.DigestItem> list) {
			super(list);
		}
		
		/**
		 * One listener per adapter is shared by every row's read-more button, and it reads the
		 * item from the button's tag.
		 */
		public View.OnClickListener itemOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) v.getTag();
				// A tag with no second content opens nothing.
				if(item!=null && item.content2!=null)
				{
					MyDialogs.ShowTextDialog dlg = new MyDialogs.ShowTextDialog();
					dlg.setTitle("\u041e \u0444\u0438\u043b\u044c\u043c\u0435");
					dlg.setText(item.content2);
					dlg.show();
				}
			}
		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: the button visibility, the arrow and the text are set either way;
			// the icon is dropped with the arrow and loaded only when present.
			if(convertView==null)
			{
				convertView = Share.main.layoutInflater.inflate(R.layout.list_item_cinema, null);		
			}
			TextView tv = (TextView) convertView.findViewById(R.id.my_list_wicon_item);
			DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) getItem(position);
			tv.setTag(item);
			
			View view = convertView.findViewById(R.id.list_item_cinema_container);
			view.setTag(item);
			Button btn = (Button) convertView.findViewById(R.id.list_item_cinema_read_more);
			// Recycled rows need the visibility reset in both branches, or a hidden button would
			// stay hidden.
			if(item.content2!=null)
			{
				btn.setVisibility(View.VISIBLE);
				btn.setTag(item);
				btn.setOnClickListener(itemOnClick);
			}
			else
			{
				btn.setVisibility(View.GONE);	
			}
			
			if(item.ref!=null)
			{
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null,	Share.getDrawable(R.drawable.selector_pzone_menu_item_arrow),null);
			}
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null,	null,	null);
			if(item.content!=null)
				tv.setText(Html.fromHtml(item.content));
			else
				tv.setText(null);
			if(item.iconId!=null)
				ImageAsyncLoader.getImage(new MyList.DigestAdapter.ImageHandler(tv), new String[]{item.iconId},Cash.ResourceTypes.icons_big);
			return convertView;
		}
		
	}

}
