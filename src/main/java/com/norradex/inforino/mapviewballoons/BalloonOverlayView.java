package com.norradex.inforino.mapviewballoons;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norradex.inforino.R;
import com.norradex.inforino.TransferSystem;

	/**
	 * A map balloon. Tapping its body or the close button hides it, and the call button passes the
	 * item's call string to TransferSystem.
	 */
	public class BalloonOverlayView extends FrameLayout implements View.OnClickListener {
		
		private TextView content;
		private TextView title;
		private ImageButton callButton;
	    
		/**
		 * Create a new BalloonOverlayView.
		 * 
		 * @param context - The activity context.
		 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
		 * when rendering this view.
		 */
		public BalloonOverlayView(Context context, int balloonBottomOffset) {
			super(context);
			
	        // 10 px on each side; the bottom offset lifts the balloon above the marker.
	        setPadding(10, 0, 10, balloonBottomOffset);
	        
	        // Listens on the whole view so a tap on the body hides it.
	        setOnClickListener(this);
	        
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.address_on_map_balloon, this);
	        
	        content = (TextView) findViewById(R.id.address_on_map_balloon_content);
	        title = (TextView) findViewById(R.id.address_on_map_balloon_title);
	        callButton = (ImageButton) findViewById(R.id.address_on_map_balloon_call_button);
	        
	        findViewById(R.id.address_on_map_balloon_close_button).setOnClickListener(this);
	        findViewById(R.id.address_on_map_balloon_call_button).setOnClickListener(this);
		}
		
		/**
	     * Sets the view data from a given overlay item.
	     * 
	     * @param item - The overlay item containing the relevant view data 
	     * (title and snippet). 
	     */
		public void setData(MyOverlayItem item) 
		{        
			// Title and snippet are rendered as HTML markup, not plain text.
			title.setText(Html.fromHtml(item.getTitle()), TextView.BufferType.SPANNABLE);
			content.setText(Html.fromHtml(item.getSnippet()), TextView.BufferType.SPANNABLE);
			// The call string is kept in the button's tag, so onClick can read it without holding
			// the item.
			callButton.setTag(item.getCallStr());
		}

		@Override
		public void onClick(View v) {
			
			// The balloon has no id case in the switch, so it is matched by identity first.
			if(v == BalloonOverlayView.this)
				setVisibility(GONE);
			else{
			switch (v.getId()) {
			case R.id.address_on_map_balloon_call_button:
				TransferSystem.ParseRef((String)v.getTag(),getContext());
				break;
			case R.id.address_on_map_balloon_close_button:
				setVisibility(GONE);
				break;
			}
			}
		}
		

	}
