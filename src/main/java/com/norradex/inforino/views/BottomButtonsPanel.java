/*
 * Builds bottom button bars by inflating a layout into a given container. install clears the
 * container, makes it visible and inflates layoutId. With4Buttons then finds four buttons and
 * becomes their click listener. Text4Buttons labels them from SwitchData items and passes each
 * clicked button's tag to the reference dispatcher.
 */
package com.norradex.inforino.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norradex.inforino.DataTypes;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;

import java.util.ArrayList;

public class BottomButtonsPanel {

	public int layoutId;
	Object param = null;
	/**
	 * These static instances are shared, so their buttons belong to whichever container was last
	 * passed to install.
	 */
	public static BottomButtonsPanel tb4 = new Text4Buttons();
	public static BottomButtonsPanel prPanel = new PrivatePanel();
	public ViewGroup parent;
	

	public BottomButtonsPanel(int layoutId) {
		super();
		this.layoutId = layoutId;
	}
	
	public void configure(Object param)
	{
		this.param = param;	
	}
	
	
	public static class PrivatePanel extends Text4Buttons
	{

		public PrivatePanel() {
			super();
			ArrayList<DataTypes.SwitchData> pdata = new ArrayList<DataTypes.SwitchData>();
			pdata.add(new DataTypes.SwitchData("\u041f\u0440\u043e\u0444\u0438\u043b\u044c", "private:me"));
			pdata.add(new DataTypes.SwitchData("\u0414\u0440\u0443\u0437\u044c\u044f", "private:friends"));
			pdata.add(new DataTypes.SwitchData("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", "private:messages"));
			// The buttons are still null during construction, so update skips them and the
			// captions are applied at install.
			this.setData(pdata);
		}
		
	}
	
	public static class Text4Buttons extends With4Buttons
	{

		private ArrayList<DataTypes.SwitchData> data = null;
		public Text4Buttons setData(ArrayList<DataTypes.SwitchData> _data)
		{
			// The same list or a null list is ignored; a new list is applied at once to any
			// existing buttons.
			if(data!=_data && _data!=null)
			{
				data = _data;
				update();
			}
			return this;
		}
		
		private void update()
		{
			if(data!=null)
			{
				// Data items beyond four and missing buttons are skipped, and buttons without data
				// keep their layout text.
				for(int i=0; i<data.size() && i<buttons.length;i++)
				{
					if(buttons[i]!=null)
					{
						buttons[i].setText(data.get(i).caption);
						// The tag is ref, a colon and the caption, e.g. "private:me:" followed by
						// the caption, and onClick passes this whole string on.
						buttons[i].setTag(data.get(i).ref+":"+data.get(i).caption);
					}
				}
			}
		}
		
		@Override
		public void install(ViewGroup _parent)
		{
			super.install(_parent);
			if(data!=null)
			{
				// Each install inflates fresh buttons, so the texts have to be applied again.
				update();
			}
		}

		@Override
		public void onClick(View v) {
			String ref = (String) v.getTag();
			TransferSystem.ParseRef(ref);
		}
		
	}
	
	public static abstract class With4Buttons extends BottomButtonsPanel implements View.OnClickListener
	{
		Button[] buttons = new Button[4];
		public With4Buttons() {
			super(R.layout.bottom_panel_4buttons);
		}
		@Override
		public void install(ViewGroup _parent) {
			super.install(_parent);
			final int[] ids = new int[]{R.id.bt1,R.id.bt2,R.id.bt3,R.id.bt4};
			// A button id missing from the layout leaves null in that slot, which update and this
			// loop skip.
			for(int i=0;i<4;i++)
			{
				buttons[i] = (Button) _parent.findViewById(ids[i]);
				if(buttons[i]!=null)
					buttons[i].setOnClickListener(this);
			}
		}
		
		
	}
	
	
	public void install(ViewGroup _parent)
	{
		parent = _parent;
		// Old children are removed first so that repeated installs don't stack panels.
		parent.removeAllViews();
		parent.setVisibility(View.VISIBLE);
		Share.main.layoutInflater.inflate(layoutId, parent);
	}

}
