/*
 * Keeps a back-navigation stack of screens with their saved params. add pushes an entry unless it
 * equals the top one, and Section or PZone screens empty the stack. back discards the top entry,
 * which is the current screen, then pops the entry beneath it and returns a view with its params
 * restored.
 */
package com.norradex.inforino;

import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.ScreenFactory;

import java.util.ArrayList;

public class History
{

	private static class HistoryItem
	{
		ScreenFactory.Views view;
		Object params;
		public HistoryItem(ScreenFactory.Views _view, Object _params)
		{
			view = _view;
			params = _params;
		}
		
		public boolean Equals(HistoryItem item)
		{
			// Items match only when they are the same screen holding the very same params object.
			return ((item.view == this.view)&&(item.params == this.params));
		}
	}
	
	private final ArrayList<HistoryItem> historyQueue = new ArrayList<HistoryItem>();
	
	public void clear()
	{
    	historyQueue.clear();		
	}

	public MyViewBase back()
	{		
		// With zero or one entry there is no earlier screen, so the stack is emptied and null is
		// returned.
		if(historyQueue.size()<=1) 										
		{	
    		historyQueue.clear();
		}
    	else 
    	if(historyQueue.size()>1)
    	{
    		historyQueue.remove(historyQueue.size()-1);
    		HistoryItem hi = historyQueue.remove( historyQueue.size()-1 );
    		MyViewBase mvb = hi.view.get();
    		mvb.putSavedParams(hi.params);
    		return mvb;
    	}
    	return null;
	}
	
	public void add(MyViewBase view)
	{
		
		if((view.getViewType() == MyViewBase.ViewType.Section) || (view.getViewType() == MyViewBase.ViewType.PZone))
		{
    		historyQueue.clear();
		}
		else
    	{
    		HistoryItem hi = new HistoryItem(ScreenFactory.Views.getCacheViewByClass(view.getClass()), view.getSavedParams());
			// Only the top entry is compared, so the same screen can appear again further down.
			if(!(historyQueue.size() > 0) || !historyQueue.get(historyQueue.size() - 1).Equals(hi))
    		{
    			historyQueue.add(hi);
    		}
    	}
	}

	public int size()
	{
		return historyQueue.size();
	}


	public interface HistoryInfo
	{
		public MyViewBase.ViewType getViewType();
		public Object getSavedParams();
		public void putSavedParams(Object o);	
	}

	
}
