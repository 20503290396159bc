/*
 * Keeps the main activity and forwards splash-screen and frame-rate requests to it.
 * createNativeInstance hands the activity to native code and returns an int, which StritzActivity
 * passes on to GameActivity.onCreate.
 */
package com.king.candycrushsodasaga;

/**
 * NDK Proxy used by native code to ask for platform specific things.
 */
public class PlatformProxy 
{
	private StritzActivity mActivity;
	
	private PlatformProxy(StritzActivity activity)
	{
		mActivity = activity;
	}
	
    private void removeSplashScreen()
    {
        mActivity.removeSplashScreen();
    }
    
    private void showSplashScreen()
    {
        mActivity.showSplashScreen();
    }

    private StritzActivity getMainActivity() 
    {
    	return mActivity;
    }
    
    private void setTargetFps(int targetFps) 
    {
    	mActivity.setTargetFps(targetFps);
    }
    
	public native static int createNativeInstance(StritzActivity activity);	
	
}
