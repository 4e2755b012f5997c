/*
 * Home screen for a town. It loads the services icon page for the stored town id, splits the icons
 * into pages inside a FlipView, and fills the four-button bottom panel with the page's context
 * list. The two banners jump to fixed references, and any other click follows the clicked icon's
 * ref. The main button opens a menu dialog and search opens a search dialog.
 */
package com.norradex.inforino.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.Main;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.Params;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;

import java.util.ArrayList;

public class HomeView extends MyViewBase implements Main.MainButtonCallback,
		View.OnClickListener, ComplicatedWork.ExchangerClient<DataTypes.IconsPage.WContext>, Main.OnSearchCallback {

	
	FlipView flipper;
	/**
	 * The last context list received, kept so onViewInstall can put it back into the shared bottom
	 * panel whenever this view is shown again.
	 */
	ArrayList<DataTypes.SwitchData> sw;
	private String townId = null;

	
	public HomeView() {
		init();
	}

	private void init() {
		MainContent = Share.main.layoutInflater.inflate(
				R.layout.home, null);
		setViewType(ViewType.Section);
		flipper = (FlipView) MainContent
				.findViewById(R.id.home_flipper);
		// The casts to Text4Buttons below depend on this panel being of that type.
		bottomButtonPanel = BottomButtonsPanel.tb4;
		MainContent.findViewById(R.id.home_banner_hotpies).setOnClickListener(this);
		MainContent.findViewById(R.id.home_banner_cinema).setOnClickListener(this);
		showPrivateZoneIcon = true;

	}

	public HomeView setParams(String townId, boolean clear_cache) {
		// A null townId keeps the previous town and forces no refresh; clearing the cache can be
		// requested on its own.
		if(townId!=null) {
			this.townId = townId;
			setRefreshMode(RefreshMode.refresh);
		}
		
		if(clear_cache) {
			Cash.clean(false);
		}
		
		return this;
	}

	@Override
	public void update(RefreshMode rm) {
		new ComplicatedWork(new ExternalTasks.SmartDownloadAndParce<DataTypes.IconsPage.WContext>(
				Cash.ResourceTypes.services,DataTypes.IconsPage.WContext.class, townId)
				.setCacheUsing(rm), this, getProgressDialog(
				null, null)).execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.home_banner_hotpies:
			TransferSystem.ParseRef("HOTPIES");
			break;
		case R.id.home_banner_cinema:
			TransferSystem.ParseRef("FILMS");
			break;
		default:
			// Any other clicked view is treated as an icon, and its ref is passed to
			// TransferSystem.
			TransferSystem.ParseRef(((Icons.Icon)v).item.ref);
			break;
		}
	}
	
	@Override
	public void callback() {
		(new MyDialogs.MenuDialog()).show();
	}

	@Override
	public void OnFail() {
		// The next update is requested with refreshNoCache before the error is shown.
		setRefreshMode(RefreshMode.refreshNoCache);
		showErrorDialog(null);
	}
	@Override
	public void OnSuccess(DataTypes.IconsPage.WContext resp) {
		if (resp.status!=null 
				&& resp.status.equals("OK")) {
			mainTitle=resp.title;
			install();
			// The bottom panel data changes only when a list arrives; an OK reply without a list
			// keeps the previous sw.
			if(resp.list!=null) {
				refresh_view(resp.list);
				BottomButtonsPanel.Text4Buttons bp = (BottomButtonsPanel.Text4Buttons)bottomButtonPanel;
				bp.setData(sw = resp.context_list);
			}
		} else {
			setRefreshMode(RefreshMode.refreshNoCache);
			showWarningDialog(resp.message);
		} 
	}
	
	@Override
	protected void onViewInstall() {
		BottomButtonsPanel.Text4Buttons bp = (BottomButtonsPanel.Text4Buttons)bottomButtonPanel;
		bp.setData(sw);
	}

	
	public void refresh_view(ArrayList<Icons.Icon.Data> gr) {
		Log.d("HomeView", "refresh_view");

		// Removes every child except the last; new pages are inserted in front of it at index 0,
		// so it stays last.
		int views2remove = flipper.getChildCount() - 1;
		if (views2remove > 0) {
			flipper.removeViews(0, views2remove);
		}

		Display dsp = ((WindowManager) Share.main.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = dsp.getWidth();
		// Usable height is the main layout minus two main panels and a section header; if that or
		// the display width is not positive, the flipper parent's size is used instead.
		int height = Share.main.mainLayout.getHeight() - 2 * Share.getDimen(R.dimen.main_panel_height)
				- Share.getDimen(R.dimen.section_header_height);

		if (width <= 0 || height <= 0) {
			View flip_parent = (View) flipper.getParent();
			width = flip_parent.getWidth();
			height = flip_parent.getHeight()
					- (int) Share.main.getResources().getDimension(
							R.dimen.section_header_height);
		}

		int icon_padding = (int) Share.main.getResources().getDimension(
				R.dimen.icontext_icon_padding);
		// Init also sets the static sizes that each Icon uses to measure and draw, so it must run
		// before the icons below are built.
		Icons.FieldSize size = Icons.Init(width - 2 * icon_padding, height - 2 * icon_padding,
				Params.getBigIconSize());

		int Nx = size.col_cnt, Ny = size.row_cnt;
		int icons_on_screen = Nx * Ny;
		
		// init drawables
		Drawable left_arrow = Share.getDrawable(R.drawable.flip_arrow_left),
			right_arrow = Share.getDrawable(R.drawable.flip_arrow_right);

		// The page count is the ceiling of icons over icons per page; e.g. 20 icons on a 3x4 grid
		// of 12 give 2 pages, the second holding 8.
		for (int screen = 0; screen < Math.ceil((double) gr.size()
				/ (double) (icons_on_screen)); screen++) {

			LinearLayout cont = (LinearLayout) Share.main.layoutInflater.inflate(
					R.layout.services_flip_view, null);
			TextView section = (TextView) cont.findViewById(R.id.section_header);
			
			TableLayout table = (TableLayout) cont
					.findViewById(R.id.table_with_icons);

			TableRow[] tr = new TableRow[Ny];
			for (int n = 0; n < Ny; n++) {
				tr[n] = new TableRow(getContext());
			}

			int icons_on_this_screen = Math.min(icons_on_screen, gr.size()
					- icons_on_screen * screen);
			for (int i = 0; i < icons_on_this_screen; i++) {
				Icons.Icon ii = new Icons.Icon(gr.get(screen * icons_on_screen + i), this);
				// i / Nx picks the row: with Nx 3, icons 0-2 go to row 0 and 3-5 to row 1.
				tr[i / Nx].addView(ii);
			}

			for (TableRow i : tr) {
				table.addView(i);
			}
			
			// A page gets a right arrow only when more icons follow it.
			if ((screen + 1) * (icons_on_screen) < gr.size()) {
				section.setCompoundDrawablesWithIntrinsicBounds(left_arrow, null, right_arrow, null);
			} else {
				section.setCompoundDrawablesWithIntrinsicBounds(left_arrow, null, null, null);
			}

			// Inserting at index 0 puts the pages in reverse order, with the first page just
			// before the kept last child.
			flipper.addView(cont, 0);
		}

		// Count minus 2 is the first page; e.g. 2 pages plus the kept child make 3 children, and
		// index 1 holds page 0. With no pages the index is clamped to 0.
		int flip_to_display = flipper.getChildCount() - 2;
		flipper.setDisplayedChild(flip_to_display<0?0:flip_to_display);
	}

	@Override
	public void OnSearch() {
		(new MyDialogs.SearchDialog(null, "0")).show(); 
	}
	
}
