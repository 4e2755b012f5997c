/*
 * Turns a colon-separated reference string into an action: the first part selects the target, and
 * the remaining parts are passed to it. Most targets are screens fetched from ScreenFactory.Views,
 * configured with a setter and opened with startInstall; others show dialogs, start an activity or
 * open a map. The one-argument overload uses Share.main as the context, and several branches start
 * activities or show toasts through Share.main regardless of the context given, so Share.main must
 * be set first. Most branches check the part count and silently ignore a mismatch.
 */
package com.norradex.inforino;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norradex.inforino.privatezone.PrivateZone;
import com.norradex.inforino.views.CinemaSchedule;
import com.norradex.inforino.views.Company;
import com.norradex.inforino.views.HomeView;
import com.norradex.inforino.views.HotPies;
import com.norradex.inforino.views.Job;
import com.norradex.inforino.views.ScreenFactory;
import com.norradex.inforino.views.ServicesNavigation;

public class TransferSystem {
	
	/**
	 * Same as the two-argument form, with Share.main as the dialog context.
	 */
	public static void ParseRef(String ref)
	{
		ParseRef(ref, Share.main);
	}
	
	public static void ParseRef(String ref, final Context context)
	{
		// A null ref is ignored without feedback; only a non-null ref with an unmatched prefix
		// reaches the toast at the end.
		if(ref != null)
		{
			// No part may contain a colon, since every colon splits: "COMPANY:42" gives two parts
			// and passes the length checks, while "COMPANY:4:2" gives three and is ignored.
			final String[] params = ref.split(":");
			String prefix = params[0];
			if(prefix.equals("HOTPIES"))
			{
				// Any count other than two, such as a bare "HOTPIES" or "HOTPIES:a:b", falls back
				// to the sections screen.
				if(params.length == 2)
				{
					HotPies.HotPiesListView hotPiesList = (HotPies.HotPiesListView)ScreenFactory.Views.hotPiesListView.get();
					hotPiesList.setParam(params[1]).startInstall();
				}
				else
				{
					ScreenFactory.Views.hotPiesSectionsView.get().startInstall();						
				}
			}
			else if(prefix.equals("CINEMA_SCHEDULE"))
			{
				if(params.length == 2)
				{
					CinemaSchedule.CinemaScheduleView cinemaScheduleView  = (CinemaSchedule.CinemaScheduleView)ScreenFactory.Views.cinemaScheduleView.get();
					cinemaScheduleView.setCinemaId(params[1]).startInstall();
				}
			}
			else if(prefix.equals("JOB"))
			{
				// Any parts after the prefix are ignored here and for FILMS.
				new MyDialogs.DialogSelectJobOffersType(context).show();
			}
			else if(prefix.equals("FILMS"))
			{
				ScreenFactory.Views.filmsList.get().startInstall();
			}
			else if(prefix.equals("SHOW_FILM_SCHEDULE"))
			{
				if(params.length == 2)
				{
					CinemaSchedule.CinemaScheduleView sv = (CinemaSchedule.CinemaScheduleView)ScreenFactory.Views.cinemaScheduleView.get();
					sv.setFilmId(params[1]).startInstall();
				}
			}
			else if(prefix.equals("HOME"))
			{
				if(params.length == 2)
				{
					((HomeView)ScreenFactory.Views.homeView.get()).setParams(params[1], true).startInstall();
				}
			}
			else if(prefix.equals("SERVICE_BRANCH"))
			{
				if(params.length == 2)
				{
					((ServicesNavigation.ServiceBranchView)ScreenFactory.Views.serviceBranchView.get()).setParams(params[1]).startInstall();
				}
			}
			else if(prefix.equals("COMPANY_LIST"))
			{
				if(params.length == 2)
				{
					((ServicesNavigation.FirmsView)ScreenFactory.Views.firmsView.get()).setParams(params[1]).startInstall();
				}
			}
			else if(prefix.equals("SHOW_PHOTO"))
			{
				if(params.length == 2)
				{
					// The activity is started from Share.main, not from the passed context; the
					// photo id travels as the "photoId" extra.
					Intent i = new Intent(Share.main, com.norradex.inforino.ActivityViewPhoto.class);
					i.putExtra("photoId", params[1]);
					Share.main.startActivity(i);
				}
			}
			else if(prefix.equals("s"))
			{
				// Unlike SERVICE_BRANCH, "s" also accepts extra parts and uses only the second.
				if(params.length >= 2)
				{
					((ServicesNavigation.ServiceBranchView)ScreenFactory.Views.serviceBranchView.get()).setParams(params[1]).startInstall();
				}
			}
			else if(prefix.equals("COMPANY"))
			{
				if(params.length == 2)
				{
					Company.CompanyView cv = (Company.CompanyView)ScreenFactory.Views.companyView.get();
					cv.setParams(params[1]).startInstall();
				}
			}
			else if(prefix.equals("COMPANY_FROM_HOTPIES"))
			{
				if(params.length == 2)
				{
					Company.CompanyView cv = (Company.CompanyView)ScreenFactory.Views.companyView.get();
					cv.setParams(params[1], true).startInstall();
				}
			}
			else if(prefix.equals("t") || prefix.equals("p"))
			{
				if(params.length >= 2)
				{
					// For "t:123:Office" the message becomes "Набрать номер 123 (Office)"; with
					// four or more parts the label is dropped and only the number is shown.
					String dialog_message = "Набрать номер " + params[1];
					
					if(params.length == 3)
						dialog_message += " (" + params[2] + ")";
					
					  AlertDialog.Builder builder = new AlertDialog.Builder(context);
					  builder.setMessage(dialog_message)
					         .setPositiveButton("Позвонить", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               Intent my_callIntent = new Intent(Intent.ACTION_CALL);
					               // params is final so this listener can read the number when the
					               // button is pressed.
					               my_callIntent.setData(Uri.parse("tel:"+params[1]));
					               Share.main.startActivity(my_callIntent);
					           }
					         })
					         .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					         });
					
					AlertDialog my_dialog = builder.create();
					my_dialog.show();
				}
			}
			else if(prefix.equals("private"))
			{
				// The second part picks the private-zone screen. "show_thread" also needs a third
				// part, the thread parameter. A missing second part, or values that match no
				// branch, do nothing.
				if(params.length < 2)
					return;
				if(params[1].equals("more"))
				{
					ScreenFactory.Views.pzoneMoreView.get().startInstall();
				}
				else if(params[1].equals("me"))
				{
					ScreenFactory.Views.privateZoneView.get().startInstall();
				}
				else if(params[1].equals("friends"))
				{
					ScreenFactory.Views.friendsView.get().startInstall();
				}
				else if(params[1].equals("messages"))
				{
					ScreenFactory.Views.messageThreadView.get().startInstall();
				}
				else if(params[1].equals("show_thread") && params.length == 3)
				{
					((PrivateZone.MessagesView)ScreenFactory.Views.messagesView.get()).setParams(params[2]).startInstall();
				}
			}
			else if(prefix.equals("PRIVATE_MENU"))
			{
				if(params.length == 2)
				{
					// Unmatched sub-commands do nothing.
					if(params[1].equals("find_friends"))
					{
						(new MyDialogs.FindFriends()).show();
					}
					else if(params[1].equals("change_password"))
					{
						(new MyDialogs.ChangePasswordDialog()).show();
					}
					else if(params[1].equals("friends_req"))
					{
						ScreenFactory.Views.friendRequestsView.get().startInstall();
					}
				}
			}
			else if(prefix.equals("ATM"))
			{
				// The map also gets the location from UserLocator at the time of the call.
				if(params.length == 2)
					ActivityAddressesOnMap.ShowMap(ActivityAddressesOnMap.MapType.ATM, params[1], UserLocator.getLocation());
			}
			else if(prefix.equals("EXCHANGE"))
			{
				if(params.length == 2)
					ActivityAddressesOnMap.ShowMap(ActivityAddressesOnMap.MapType.EXCHANGE, params[1], UserLocator.getLocation());
			}
			else if(prefix.equals("COMPANY_HOTPIES"))
			{
				if(params.length == 2)
				{
					((HotPies.HotPiesView)ScreenFactory.Views.hotPiesView.get()).setParam(params[1]).startInstall();
				}
			}
			else if(prefix.equals("COMPANY_SERVICES"))
			{
				if(params.length == 2)
				{
					((Company.CompanyServicesView)ScreenFactory.Views.companyServicesView.get()).setParam(params[1]).startInstall();
				}
			}
			else if(prefix.equals("SHOW_JOB_OFFERS"))
			{
				// The second part is converted to a Job.JobParam and the third is the value passed
				// with it.
				if(params.length == 3)
				{
					((Job.JobOffersListView)ScreenFactory.Views.jobOffersListView.get()).setParam(Job.JobParam.fromString(params[1]), params[2]).startInstall();
				}
			}
			else if(prefix.equals("SHOW_JOB_OFFER_BY_ID"))
			{
				if(params.length == 3)
				{
					Job.ShowJobOfferById(Job.JobParam.fromString(params[1]), params[2]);
				}
			}
			else
			{
				// Any unmatched prefix, including an empty ref, ends here; the match is
				// case-sensitive, so "home" lands here.
				Toast.makeText(Share.main, "Unknown ref: " + ref, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
