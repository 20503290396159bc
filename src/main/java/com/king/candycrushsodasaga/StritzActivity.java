/*
 * Main game activity. It loads the native library and creates the native instance through
 * PlatformProxy. It then stacks the game view under a custom-drawn splash view in a FrameLayout
 * and launches SplashActivity on top. Native code removes or restores the splash through
 * removeSplashScreen and showSplashScreen, called via PlatformProxy. getViewGroup exposes the
 * layout so AdTruth can add its WebView.
 */
package com.king.candycrushsodasaga;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.bw.gamecomb.nto1.R;
import com.king.adprovider.AdProvider;
import com.king.core.GCMServiceLifeCycleHelper;
import com.king.core.GameActivity;
import com.king.googlead.GoogleAdImplementationWrapper;
import com.king.googlead.VideoAdViews;

public class StritzActivity extends GameActivity
{
	// Created once, before any onCreate reaches ActivityHelper's listeners.
	private static final GCMServiceLifeCycleHelper sGCMServiceLifeCycleHelper = new GCMServiceLifeCycleHelper();
	private SplashView mSplashView;
    private FrameLayout mFrameLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The library is loaded before any native call below runs.
		System.loadLibrary("stritz");
		super.setHasSplashScreen(true);
		mSplashView = new SplashView(this);
		super.setMinimizeInsteadOfForceQuit(false);
		super.onCreate(savedInstanceState, PlatformProxy.createNativeInstance(this));
		
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(mSplashView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts the game view beneath the splash view added just before, so the splash
        // covers the game until it is removed.
        mFrameLayout.addView(getGameView(), 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
        AdProvider.wrapper = new GoogleAdImplementationWrapper(new VideoAdViews(this, getGameView(), mFrameLayout));
        
		handleIntent(getIntent());
		// SplashActivity's logo sequence opens over this activity, which has already been set up
		// underneath it.
		startActivity(new Intent(this, SplashActivity.class));		
	};
    
    public void removeSplashScreen()
    {
    	// The request goes to the game thread first, and from there to the UI thread, where views
    	// may be changed.
    	runOnGameThread(new Runnable() {
    		public void run() {    			
	    		runOnUiThread(new Runnable() {	                
	                public void run() {
	    				// The parent check makes a second removal do nothing.
	    				if (mSplashView.getParent() == mFrameLayout)
			    		{
			    	       	mFrameLayout.removeView(mSplashView);
			    			Log.i("FictionFactory", "Splash screen removed");
			    		}	                
	                }
	            });
    		}
    	});
    }

    public void showSplashScreen()
    {
    	runOnUiThread(new Runnable() {    		
            public void run() {
            	// Adding a view that already has a parent throws IllegalStateException, hence the
            	// check. addView without an index puts the splash last, so it is drawn above the
            	// game view and anything added later.
            	if (mSplashView.getParent() != mFrameLayout)
            	{
            		mFrameLayout.addView(mSplashView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            	}               
            }
        });
    }    

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	if (hasFocus)
    		AdProvider.wrapper.appGotFocus();
    	else
    		AdProvider.wrapper.appLostFocus();
    }

    public ViewGroup getViewGroup()
    {
    	return mFrameLayout;
    }
    
    private class SplashView extends View
    {     
    	private Bitmap mLogo;
    	private Bitmap mGradient;

    	/**
    	 * These are the logo height as a fraction of the view height: 0.198 in portrait and 0.261
    	 * in landscape.
    	 */
    	private final float PORTRAIT_SCALE = 198.0f / 1000.0f;
    	private final float LANDSCAPE_SCALE = 261.0f / 1000.0f;
    	
        public SplashView(Context context)
        {
            super(context);
			
			mLogo = BitmapFactory.decodeResource(context.getResources(),R.drawable.loading_logo);   
			mGradient = BitmapFactory.decodeResource(context.getResources(),R.drawable.orange_gradient_background);   
        }

        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

			if (mLogo != null && mGradient != null)
			{				
				// Draw the background gradient!
				float ratio =  (float)mGradient.getWidth() / mGradient.getHeight();
				RectF destination = new RectF(0, 0, getWidth(), getHeight());
											
				if (destination.width() < destination.height() * ratio)
				{
					float scaledHeight = destination.height() * ratio;
					float diff = (scaledHeight - destination.width());
					destination.left -=  diff / 2;
					destination.right +=  diff / 2;
				}
				else if (destination.height() < destination.width() / ratio)
				{
					float scaledWidth = destination.width() / ratio;
					float diff = (scaledWidth - destination.height());
					destination.top -=  diff / 2;
					destination.bottom +=  diff / 2;
				}			
				
				canvas.drawBitmap(mGradient, null, destination, null);  
				
				// Draw the logo!
				float scaleLogo = 0.0f;
				// Only a strictly wider view counts as landscape; a square view uses the portrait
				// scale.
				if (getWidth() > getHeight())
				{
					// For a landscape view 1080 high, the logo becomes 1080*0.261 = 281.88 pixels
					// tall; a 400-pixel logo is scaled by about 0.705.
					scaleLogo = (getHeight() * LANDSCAPE_SCALE) / mLogo.getHeight();
				}
				else
				{
					scaleLogo = (getHeight() * PORTRAIT_SCALE) / mLogo.getHeight();
				}
				
				float logoWidth = mLogo.getWidth() * scaleLogo;
				float logoHeight = mLogo.getHeight() * scaleLogo;

				// The logo is drawn centred horizontally and shifted 25 pixels above the vertical
				// centre.
				float yOffset = -25.0f;			
				destination = new RectF(getWidth()/2-logoWidth/2, 
										getHeight()/2-logoHeight/2 + yOffset, 
										getWidth()/2+logoWidth/2, 
										getHeight()/2+logoHeight/2 + yOffset);
				canvas.drawBitmap(mLogo, null, destination, null);
			}
        }
        
    }
}
