/*
 * Grid sizing and a self-drawn view showing an icon with a caption. Init works out how many cells
 * fit in the given area and stores the cell and icon sizes in static fields. Every Icon reads
 * those fields to measure itself and place its bitmap and text, so Init must run before icons are
 * laid out. An Icon draws its bitmap if it has one; otherwise it starts an async load whose
 * handler sets the image and redraws.
 */
package com.norradex.inforino.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ImageAsyncLoader;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;

import java.lang.ref.WeakReference;

public class Icons {
	
	public static class FieldSize {
		int row_cnt;
		int col_cnt;
		public FieldSize(int rc, int cc) {
			row_cnt = rc;
			col_cnt = cc;
		}
	}
	
	/**
	 * These sizes are static and shared, so a later Init with other bounds changes how every
	 * existing Icon measures and draws.
	 */
	private static int parentWidth = 0;
	private static int parentHeight = 0;
	private static int myWidth = 0;
	private static int myHeight = 0;
	private final static Paint paint = new Paint();
	static int content_width;
	static int content_height = 0;
	static int icon_padding;
	static int icon_size = 0;
	
	static final FieldSize Init(int parWidth, int parHeight, int iconSize)
	{
		parentWidth = parWidth;
		parentHeight = parHeight;
		paint.setAntiAlias(true);
		paint.setTextSize(Share.main.getResources().getDimension(
				R.dimen.icontext_text_fs));
		paint.setColor(Color.WHITE);
		
		
		// 1. calculate max row and column counts 
		icon_size = iconSize;
		icon_padding = (int) Share.main.getResources().getDimension(R.dimen.icontext_icon_padding);
		
		// A cell is the icon plus padding on both sides; its height adds one text line (ascent is
		// negative, so -ascent+descent is the line height). E.g. icon 64, padding 4 and a 15 px
		// line give a 72x87 cell.
		content_height = (int) (icon_size + icon_padding * 2 - paint.ascent() + paint.descent());
		content_width = icon_size + icon_padding * 2 ;
		
		
		// With those cells, a 480x600 area holds 6 columns and 6 rows; dividing the area by these
		// counts spreads the leftover space, giving 80x100 cells.
		int col_cnt = (int) Math.floor((float) parWidth / content_width);
		int row_cnt = (int) Math.floor((float) parHeight / content_height);
		
		// 2. Calculate length for single icon
		myHeight = (int)Math.floor((float)parentHeight/row_cnt);
		myWidth = (int)Math.floor((float)parentWidth/col_cnt);

		return new FieldSize(row_cnt, col_cnt);
	}
	
	public static class Icon extends View implements View.OnClickListener {
		public Data item = null;

		public static class Data {
			public String iconId;
			public String content;
			public String ref;
			public Bitmap icon;
		}

		public Icon(Data _item, OnClickListener clickListener) {
			super(Share.main);
			this.item = _item;
			Bitmap icon = item.icon;

			// With no bitmap the image is fetched asynchronously; the handler holds the Icon only
			// through a weak reference.
			if (icon == null) {
				ImageAsyncLoader.getImage(
						new IconImageHandler(this),
						new String[] { item.iconId }, Cash.ResourceTypes.icons_big);
			} else {
				setImage(icon);
			}
			setBackgroundDrawable(Share.main.getResources().getDrawable(
					R.drawable.icon_text_pressed));
			setOnClickListener(clickListener);
		}

		public void setImage(Bitmap _image) {
			if(_image!=null) {
				item.icon = _image;
				// An image larger than icon_size on either side is scaled to a square icon_size by
				// icon_size; smaller images are kept as they are.
				if(item.icon.getWidth()>icon_size || item.icon.getHeight()>icon_size) {
					item.icon = Bitmap.createScaledBitmap(item.icon, icon_size, icon_size, true);
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (item.icon != null) {
				// The bitmap is centred horizontally in the cell and drawn icon_padding below the
				// top.
				canvas.drawBitmap(item.icon, myWidth / 2 - item.icon.getWidth()/2 , icon_padding, paint);
			}
			if (item.content != null) {
				// The caption is centred and clamped to 0 when wider than the cell; it sits below
				// the icon, shifted down by half the spare cell height.
				int text_position = (int)(myWidth/2 - (paint.measureText(item.content))/2);
				if(text_position<0) {
					text_position = 0;
				}
				canvas.drawText(item.content,
						text_position,
						icon_size + (myHeight-content_height)/2 - paint.ascent() + icon_padding, 
						paint);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(measureWidth(widthMeasureSpec),
					measureHeight(heightMeasureSpec));
		}

		private int measureWidth(int measureSpec) {
			int result = 0;
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			// EXACTLY takes the parent's size; otherwise the cell size from Init is used, capped
			// by the spec size under AT_MOST; measureHeight follows the same rule.
			if (specMode == MeasureSpec.EXACTLY) {
				result = specSize;
			} else {
				result = myWidth;
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specSize);
				}
			}
			return result;
		}

		private int measureHeight(int measureSpec) {
			int result = 0;
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			if (specMode == MeasureSpec.EXACTLY) {
				result = specSize;
			} else {
				result = myHeight;
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specSize);
				}
			}
			return result;
		}

		@Override
		public void onClick(View v) {
			this.setPressed(false);
		}

	}

	public static class IconImageHandler extends ImageAsyncLoader.OnImage {

		public IconImageHandler(Icon im) {
			super(new WeakReference<Icon>(im));
		}

		@Override
		protected void processImage(Bitmap image, String refId) {
			// If the Icon has already been garbage-collected, the loaded image is dropped.
			Icon imView = (Icon) imageContainer.get();
			if (imView != null) {
				imView.setImage(image);
				// invalidate makes onDraw run again with the new bitmap.
				imView.invalidate();
			}
		}
	}

}
