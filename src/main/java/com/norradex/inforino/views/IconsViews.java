/*
 * Lays out a page of icons as a grid of table rows and handles the result of the background load
 * that fills it. OnSuccess acts on a status of "OK": it stores the list and title, rebuilds the
 * grid through refresh_view, then calls install. Any other status, or a failed load, switches the
 * view to refreshNoCache mode and shows a dialog. The grid's column count comes from the main
 * field's size, less the table's padding.
 */
package com.norradex.inforino.views;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.Params;
import com.norradex.inforino.Share;

import java.util.ArrayList;

public class IconsViews {
    public static abstract class IconsTextView extends MyViewBase implements View.OnClickListener, ComplicatedWork.ExchangerClient<DataTypes.IconsPage> {
        TableLayout table = null;
        ArrayList<Icons.Icon.Data> data = null;
		protected void refresh_view(){
			table.removeAllViews();
			View parent = Share.main.mainField;
			Icons.FieldSize size = Icons.Init(parent.getWidth() - table.getPaddingLeft()- table.getPaddingRight(), 
					parent.getHeight() - table.getPaddingBottom()- table.getPaddingTop(), Params.getBigIconSize());
			if(data != null){
				// A field not yet laid out, or narrower than one cell, still gets one column.
				int col_cnt = Math.max(1, size.col_cnt);
				// Rows needed for all items, rounded up: 7 items in 3 columns give ceil(7 / 3.0) =
				// 3 rows, the last holding one icon.
				int table_row_cnt = (int)Math.ceil((float)(data.size()) /  col_cnt);
				TableRow[] tr = new TableRow[table_row_cnt];
				for (int i = 0; i<table_row_cnt; i++){
					tr[i] = new TableRow(getContext());
				}
				for (int i = 0; i<data.size(); i++){
					// Item i goes to row i / col_cnt, so rows fill left to right; with 3 columns
					// item 4 lands in row 1.
					tr[i / col_cnt].addView(new Icons.Icon(data.get(i), this));
				}
				for(TableRow t : tr){
					table.addView(t);
				}
			}
		}
		@Override
		public void OnSuccess(DataTypes.IconsPage result) {
            if(result.status != null && result.status.equals("OK")) {
                data = result.list;
				mainTitle = result.title;
				refresh_view();
				install();
			}else{
				setRefreshMode(RefreshMode.refreshNoCache);
				showWarningDialog(result.message);
			}
		}
		@Override
		public void OnFail() {
			setRefreshMode(RefreshMode.refreshNoCache);
			showErrorDialog(null);
		}
    }
}
