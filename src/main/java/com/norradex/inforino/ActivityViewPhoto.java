/*
 * Shows a single photo whose id arrives in the "photoId" extra, and closes when the image is
 * tapped. ComplicatedWork downloads the bitmap through ExternalTasks.PopulateImageView while a
 * progress dialog is shown. On success the bitmap is scaled to fit the display size minus the
 * image view padding, keeping its aspect ratio. On failure an error dialog is shown.
 */
package com.norradex.inforino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norradex.inforino.views.MyViewBase;

import java.util.ArrayList;

public class ActivityViewPhoto extends Activity {

    private ImageView imView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        imView = (ImageView)findViewById(R.id.activity_view_photo_image_view);
        imView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	String photoId = extras.getString("photoId");
        	new ComplicatedWork(new ExternalTasks.PopulateImageView(new String[]{photoId}), 
        			new ComplicatedWork.ExchangerClient<ArrayList<Bitmap>>() {
					@Override
					public void OnSuccess(ArrayList<Bitmap> result) {
						// Only a result of exactly one bitmap is shown; any other size leaves the
						// view empty.
						if(result.size() == 1)
						{
							Bitmap image = result.get(0);
							float screen_height = 
									getWindowManager().getDefaultDisplay().getHeight()
									- imView.getPaddingBottom()
									- imView.getPaddingTop();
							float screen_width = 
									getWindowManager().getDefaultDisplay().getWidth()
									- imView.getPaddingLeft()
									- imView.getPaddingRight();
							// The larger of the two ratios makes both sides fit. Example: a
							// 1000x500 image in a 500 wide, 800 high area gives ratios 0.625 and
							// 2, so the coefficient is 2 and the result is 500x250. A coefficient
							// below 1 enlarges the image.
							float scale_coef = Math.max(image.getHeight() / screen_height, image.getWidth() / screen_width);
		
							// The false argument turns off bilinear filtering during scaling.
							imView.setImageBitmap(Bitmap.createScaledBitmap(
									image, 
									(int) (image.getWidth() / scale_coef), 
									(int) (image.getHeight() / scale_coef), 
									false));
						}
					}
					
					@Override
					public void OnFail() {
						MyViewBase.showErrorDialog("Не удалось загрузить фотографию");
					} 
			},
			MyViewBase.getProgressDialog(null, null, this)
			).execute();
        }
    }

}
