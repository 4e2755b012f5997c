/*
 * Shows a horizontally scrolling strip of images on a black background, one ImageView per image
 * inside the container from the my_gallery layout. AsyncUpdate fills it from photo IDs through
 * ImageAsyncLoader, giving a placeholder to each image the loader reports as not ready and letting
 * ImageHandler swap in the bitmap later. Update fills it from bitmaps already in memory, sized to
 * the strip height or, after setFullScreen, to fit the screen. Both clear the container first, and
 * a click listener reaches only images added after setImageOnClickListener.
 */
package com.norradex.inforino.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ImageAsyncLoader;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyGallery extends HorizontalScrollView {
	private LinearLayout imageCont = null;
	/**
	 * Strip height in pixels from a dimension resource; the side of each square placeholder and
	 * the target image height outside full-screen mode.
	 */
	private int myHeight = 0;
	private int padding = 0;
	private boolean full_screen = false;
	private int screen_height = 0;
	private int screen_width = 0;
	private View.OnClickListener imageOnClickListener = null;
	public ArrayList<String> imageIds = null;
	public MyGallery(Context context) {
		super(context);
		init();
	}
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MyGallery setImageOnClickListener(View.OnClickListener listener){
		imageOnClickListener = listener;
		return this;
	}
	/**
	 * Takes effect on the next Update only. When val is true the screen sizes are divisors in the
	 * fit scale, so they must be non-zero.
	 */
	public void setFullScreen(boolean val, int _screen_width, int _screen_height){
		full_screen = val;
		screen_height = _screen_height;
		screen_width = _screen_width;
	}
	private void init(){
		addView(Share.main.layoutInflater.inflate(R.layout.my_gallery, null));
		setBackgroundColor(Color.BLACK);
		imageCont = (LinearLayout)findViewById(R.id.my_gallery_container);
		myHeight = (int)Share.main.getResources().getDimension(R.dimen.myGalleryHeight);
		padding = (int)Share.main.getResources().getDimension(R.dimen.myGalleryInnerPadding);
		imageCont.setPadding(padding, padding, padding, padding);
		setMinimumHeight(myHeight);
	}
	public void AsyncUpdate(DataTypes.SmartArrayList<DataTypes.Photo> photos){
		imageCont.removeViews(0, imageCont.getChildCount());
		if(photos != null){
			// One LayoutParams instance, myHeight on each side, is shared by every placeholder in
			// this pass.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(myHeight, myHeight);
			int pSize = photos.size();
			for(int i=0; i<pSize; i++){
				ImageView imView = new ImageView(getContext());
				String pId = photos.get(i).pId;
				imView.setTag(pId);
				// The view gets the placeholder drawable, stretched into the myHeight square, only
				// when getImage returns false; the tag records the photo ID.
				if(!ImageAsyncLoader.getImage(new ImageHandler(imView), new String[]{pId}, photos.photoResType)){
					imView.setLayoutParams(lp);
					imView.setScaleType(ImageView.ScaleType.FIT_XY);
					imView.setImageDrawable(Share.getDrawable(R.drawable.loading_image_map));
				}
				imView.setPadding(padding, 0, padding, 0);
				if(imageOnClickListener != null){
					imView.setOnClickListener(imageOnClickListener);
				}
				imageCont.addView(imView);
			}
		}
	}
	public void clean(){
		imageCont.removeViews(0, imageCont.getChildCount());
	}
	public void Update(ArrayList<Bitmap> list, ArrayList<String> imageIds){
		// A null imageIds keeps the list from the previous call instead of clearing it.
		if(imageIds != null){
			this.imageIds = imageIds;
		}
		imageCont.removeViews(0, imageCont.getChildCount());
		setBackgroundColor(Color.BLACK);
		int list_size  = list.size();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,myHeight);
		for(int i=0; i<list_size; i++){
			ImageView imView = new ImageView(getContext());
			imView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap image = list.get(i);
			
				if(!full_screen){
					if (list_size == 1){
						// A single image takes the strip's full inner width: a 720 px strip with
						// no own padding and 8 px container padding on each side gives 704.
						lp.width = (getWidth() - getPaddingLeft() - getPaddingRight())- imageCont.getPaddingLeft() - imageCont.getPaddingRight();
						imView.setLayoutParams(lp);
					}else{lp.width = list.get(i).getWidth() * myHeight / image.getHeight();}
					imView.setLayoutParams(lp);
				}else{
					// The larger of the two ratios makes the image fit both ways: a 2000x1000
					// bitmap on a 1000x1600 screen has ratios 0.625 and 2, so scale 2 gives
					// 1000x500.
					float scale_coef = Math.max((float)image.getHeight() / screen_height, (float)image.getWidth() / screen_width);
					lp.height = (int)(image.getHeight() / scale_coef);
					lp.width = (int)(image.getWidth() / scale_coef);
					imView.setLayoutParams(lp);
				}
			
			imView.setPadding(padding, 0, padding, 0);
			imView.setImageBitmap(image);
			if(imageOnClickListener != null){
				imView.setOnClickListener(imageOnClickListener);
			}
			imageCont.addView(imView);
		}
		
	}
	
	/**
	 * Holds the view through a WeakReference so a pending load does not keep it from being
	 * collected.
	 */
	static class ImageHandler extends ImageAsyncLoader.OnImage{
		ImageHandler(ImageView imView){
			super(new WeakReference<>(imView));
		}
		@Override
		protected void processImage(Bitmap image, String imId) {
			ImageView imView = (ImageView)imageContainer.get();
			if(imView != null){
				// Replaces the placeholder's fixed square with wrap_content and shows the bitmap
				// unscaled and centred.
				imView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imView.setScaleType(ImageView.ScaleType.CENTER);
				imView.setImageBitmap(image);
			}
		}
	}
}
