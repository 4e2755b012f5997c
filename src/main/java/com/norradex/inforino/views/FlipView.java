/*
 * A ViewFlipper whose children can be dragged sideways with a finger. onInterceptTouchEvent takes
 * over a gesture once it moves more than 30 px from the down point. onTouchEvent then shifts the
 * current child by the drag distance and lays the neighbour beside it. On release it either flips
 * to the neighbour with slide animations or slides the current child back into place. The handlers
 * share their state (scrolling, oldTouchValue, nexView, delta) through fields that each release
 * resets.
 */
package com.norradex.inforino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class FlipView extends ViewFlipper {

	public FlipView(Context c) {
		super(c);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		float currentXPosition;
		// With one child or none there is nothing to flip to, so events are left unconsumed.
		if(getChildCount()<=1) {
			return false;
		}
		
		switch (action) {
		case MotionEvent.ACTION_UP:
			if(nexView!=null) {
				currentXPosition = ev.getX();
				if (nexView != null) {
					// A drag to the right shows the next child and a drag to the left the previous
					// one, matching MOVE, which picks index+1 for a positive delta; e.g. start x
					// 100 and end x 250 give showNext.
					if(oldTouchValue < currentXPosition) {
						setInAnimation(AnimationHelper.inFromLeftAnimation(nexView.getLeft()));
						setOutAnimation(AnimationHelper.outToRightAnimation(getCurrentView().getLeft()-delta));
						showNext();
					} else if(oldTouchValue > currentXPosition) {
						setInAnimation(AnimationHelper.inFromRightAnimation(nexView.getLeft()));
						setOutAnimation(AnimationHelper.outToLeftAnimation(getCurrentView().getLeft()-delta));
						showPrevious();
					}
				}
				nexView = null;
			} else if(scrolling){
				int left = currentView.getLeft();
				Animation anim = AnimationHelper.singleToLeft(left);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						getCurrentView().setAnimation(null);
						getCurrentView().layout(0,0,screen_width,screen_height);
					}
				});
				getCurrentView().startAnimation(anim);
			}
			
			scrolling=false;
			// -1 is the marker for "no drag started"; the next MOVE records its x as the start.
			oldTouchValue = -1.0f;
			break;
		case MotionEvent.ACTION_MOVE:
			if(oldTouchValue==-1.0f) {
				oldTouchValue = ev.getX();
				currentView = getCurrentView();
				scrolling = true;
			}
			// delta is the total horizontal drag since the first MOVE, not the step since the
			// previous event.
			delta = (int)(ev.getX() - oldTouchValue);
			if(delta!=0) {
				int currentviewidx = getDisplayedChild();
				screen_width = currentView.getWidth();
				screen_height = currentView.getBottom();
				// The current child is moved by delta at its own width, so it follows the finger.
				currentView.layout(delta, currentView.getTop(), delta+screen_width, screen_height);
				
				// start_position puts the neighbour one width to the left for a rightward drag and
				// one width to the right for a leftward drag; e.g. width 480 and delta -100 lay it
				// from 380 to 860.
				int start_position = -currentView.getWidth();
				int nextviewidx = 0;
				if(delta > 0 ) {
					nextviewidx = currentviewidx+1;
				} else if(delta < 0 ) {
					nextviewidx = currentviewidx-1;
					start_position = -start_position;
				}
				
				if(nextviewidx<=getChildCount()-1 && nextviewidx>=0) {
					// A newly chosen neighbour starts INVISIBLE and becomes VISIBLE on the next
					// move in the same direction; if the direction reverses, the old neighbour is
					// set GONE and the other side's child replaces it.
					if(nexView==null) {
						nexView = getChildAt(nextviewidx);
						nexView.setVisibility(View.INVISIBLE);
					} else {
						View tmp = getChildAt(nextviewidx);
						if(tmp==nexView) {
							nexView.setVisibility(View.VISIBLE);
						} else {
							nexView.setVisibility(View.GONE);
							nexView = tmp;
							nexView.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					nexView = null;
				}

				if(nexView!=null) {
					nexView.layout(delta+start_position, 0, screen_width+start_position+delta, screen_height);
				}
			}
			break;
		}
				
		return true;
	}

	private float touchX = 0;
	boolean scrolling = false;
	float oldTouchValue = -1.0f;
	int screen_height;
	int screen_width;
	View nexView = null;
	View currentView;
	int delta = 0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Once scrolling is set, later MOVE events skip this block and stay intercepted; DOWN
		// records x, a MOVE more than 30 px from it starts interception, and any other action
		// clears scrolling.
		if(action!=MotionEvent.ACTION_MOVE || !scrolling) {
			float x = event.getX();
			switch(action) {
			case MotionEvent.ACTION_MOVE: 
				if(Math.abs(x-touchX)>30.0f) {
					scrolling = true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touchX = x;
				break;
			default: scrolling = false;
			}
		}
		
		return scrolling;
	}
	
	public static class AnimationHelper {

		/**
		 * The animation translates by -x, so a view laid out at left x is drawn back at 0; it runs
		 * 350 ms, accelerating.
		 */
		public static Animation singleToLeft(float x) {
			Animation inFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, -x,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			inFromLeft.setDuration(350);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
		}
		
		/**
		 * The in/out helpers start at an absolute x offset and end at a parent-relative position:
		 * 0 for incoming views and -1 or +1 parent width for outgoing ones.
		 */
		public static Animation inFromRightAnimation(float x) {
			Animation inFromRight = new TranslateAnimation(
					Animation.ABSOLUTE, x, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			inFromRight.setDuration(350);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}

		public static Animation outToLeftAnimation(float x) {
			
			Animation outtoLeft = new TranslateAnimation(
					Animation.ABSOLUTE, x, Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			outtoLeft.setDuration(350);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		public static Animation inFromLeftAnimation(float x) {
			Animation inFromLeft = new TranslateAnimation(
					Animation.ABSOLUTE, x, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromLeft.setDuration(350);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
		}

		public static Animation outToRightAnimation(float x) {
			Animation outtoRight = new TranslateAnimation(
					Animation.ABSOLUTE, x, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			outtoRight.setDuration(350);
			outtoRight.setInterpolator(new AccelerateInterpolator());
			return outtoRight;
		}
	}

}
