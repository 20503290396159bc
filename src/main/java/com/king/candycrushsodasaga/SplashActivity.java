/*
 * Shows a full-screen sequence of logo images from the app's assets, each for its own number of
 * seconds, then finishes. onStart fetches the logos from GameCombSDK and sends the first message.
 * Each handler message shows the next logo and schedules the following one. isPaused, set by
 * onStop, ends the chain.
 */
package com.king.candycrushsodasaga;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.LogoBitmap;

import java.io.InputStream;
import java.util.Iterator;

public class SplashActivity extends Activity
{
	ImageView imageView = null;
	Iterator<LogoBitmap> logoIter;
	int _offset = -1;
	boolean isPaused = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		// The view has not been laid out yet at this point, so this logs a size of 0 by 0.
		Log.i("QfSdk",String.format("init Bitmap:{%d,%d}",imageView.getWidth(),imageView.getHeight()));
		setContentView(imageView);
	}
	@Override
	protected void onStart() {
		super.onStart();
		logoIter = GameCombSDK.getInstance().getLogoBitmap(this);
		// A null iterator means there is nothing to show, so the activity closes at once.
		if(logoIter == null) {
			finish();
		}else {
			isPaused = false;
			switchHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		this.isPaused = true;
		// A restart begins a new chain, so the pending message of this one is dropped.
		switchHandler.removeMessages(0);
	};
	
	final Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isPaused is set by onStop, which also removes the pending message, and after the last
			// logo.
			if(isPaused)return;
			if(logoIter.hasNext() == false) {
				isPaused = true;
				finish();
			}else {
				LogoBitmap logo = logoIter.next();
				try {
					InputStream is = getAssets().open(logo.LogoName);
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					if (bm != null) {
						imageView.setImageBitmap(bm);
						// A bitmap at least as wide as the view is shrunk to fit with
						// CENTER_INSIDE. A narrower one is scaled up with FIT_CENTER; for example,
						// a 720-wide logo in a 1080-wide view is enlarged.
						if(bm.getWidth() >= imageView.getWidth()) {
							imageView.setScaleType(ScaleType.CENTER_INSIDE);
						}else {
							imageView.setScaleType(ScaleType.FIT_CENTER);
						}
					}
				}catch(Exception e) {
					try {
						e.printStackTrace();					
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// The delay is in milliseconds, so showSeconds of 3 gives 3000. The sequence still
				// advances when opening or decoding the asset failed.
				switchHandler.sendEmptyMessageDelayed(0,
					logo.showSeconds * 1000);
			}
		}
	};
}
