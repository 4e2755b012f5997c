/*
 * Keeps at most one instance of each screen class, held by soft reference so the garbage collector
 * can reclaim idle screens under memory pressure. Each Views constant binds one screen class. get
 * returns the kept instance or builds a new one through the public no-argument constructor. A
 * rebuilt screen starts from its constructor state with no saved parameters, and isCached tells
 * beforehand whether get will return a kept instance. Clear drops every entry.
 */
package com.norradex.inforino.views;

import android.util.Log;

import com.norradex.inforino.privatezone.PrivateZone;
import com.norradex.inforino.privatezone.PzoneMoreView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ScreenFactory
{
	/**
	 * Keyed by the screen class's hashCode and shared by all Views constants.
	 */
	static HashMap<Integer, SoftReference<MyViewBase>> cache = new HashMap<Integer, SoftReference<MyViewBase>>();
	
	public enum Views
	{
		homeView (HomeView.class),
		townsView(CountryTowns.TownsView.class),
		countriesView(CountryTowns.CountriesView.class),
		countryRegionsView(CountryTowns.CountryRegionsView.class),
		serviceBranchView(ServicesNavigation.ServiceBranchView.class),
		firmsView(ServicesNavigation.FirmsView.class),
		companyView(Company.CompanyView.class),
		reviewsView(ReviewsView.class),
		searchResultView(ServicesNavigation.SearchResultView.class),
		cinemaScheduleView(CinemaSchedule.CinemaScheduleView.class),
		filmsList(CinemaSchedule.FilmsList.class),
		hotPiesSectionsView(HotPies.HotPiesSectionsView.class),
		hotPiesListView(HotPies.HotPiesListView.class),
		hotPiesView(HotPies.HotPiesView.class),
		companyServicesView(Company.CompanyServicesView.class),
		addressView(AddressView.class),
		jobsSectionView(Job.JobsSectionView.class),
		jobOffersListView(Job.JobOffersListView.class),
		privateZoneView(PrivateZone.PrivateZoneView.class),
		pzoneMoreView(PzoneMoreView.class),
		friendsView(PrivateZone.FriendsView.class),
		findFriendsView(PrivateZone.FindFriendsView.class),
		friendRequestsView(PrivateZone.FriendRequestsView.class),
		messagesView(PrivateZone.MessagesView.class),
		messageThreadView(PrivateZone.MessageThreadView.class)
		;
		
		private Class <? extends MyViewBase> viewClass;
		
		private Views(Class <? extends MyViewBase> screenClass)
		{
			viewClass = screenClass;
		}
		
		/**
		 * Returns the cached screen of this class, or builds one through the class's public
		 * no-argument constructor and caches it. Returns null, after logging, if there is no such
		 * constructor or it throws.
		 */
		public MyViewBase get()
		{
			MyViewBase res = null;
			try
			{
				// The empty parameter list selects the public no-argument constructor; if there is
				// none, getConstructor throws NoSuchMethodException, which the catch below logs.
				Class[] paramTypes = {};
				Constructor<? extends MyViewBase> screenConstruct = viewClass.getConstructor(paramTypes);
				res = getScreenCache(screenConstruct, Integer.valueOf(viewClass.hashCode()));
			}
			catch (Exception e)
			{
				Log.e("ScreenFactory", "fail to creat object of class: " + viewClass.getName());
			}
			return res;
		}
		
		public boolean isCached()
		{
			// A cleared soft reference counts as not cached, the same test getScreenCache uses
			// before building.
			SoftReference<MyViewBase> ref = cache.get(viewClass.hashCode());
			return ref != null && ref.get() != null;
		}
		
		/**
		 * Linear search over all constants; returns null when no constant is bound to the class.
		 */
		public static Views getCacheViewByClass(Class<? extends MyViewBase> cls)
		{
			Views res = null;
			for (Views view : Views.values())
				if (view.viewClass.equals(cls))
				{
					res = view;
					break;
				}
			return res;
		}
		
	};
	
	protected static MyViewBase getScreenCache(Constructor<? extends MyViewBase> ctor, Integer code)
										throws IllegalArgumentException,
												InstantiationException,
												IllegalAccessException,
												InvocationTargetException
	{
		// A screen is built only when none is kept under this code or the GC has cleared it.
		SoftReference<MyViewBase> ref = cache.get(code);
		MyViewBase res = ref != null ? ref.get() : null;
		if (res == null)
		{
			// newInstance accepts a null argument array as zero arguments for a no-parameter
			// constructor.
			res = ctor.newInstance((Object[])null);
			cache.put(code, new SoftReference<MyViewBase>(res));
		}
		return res;
	}
	
	public static void Clear()
	{
		// Later get calls build fresh screens, while instances still referenced elsewhere, such as
		// current_view, stay alive.
		cache.clear();
	}
	
}
