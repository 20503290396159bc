/*
 * Base activity of the game. It keeps the native instance number, owns the game view and a game
 * thread with its own looper that drives the game view's frames at the target rate, and hands the
 * activity and its lifecycle to ActivityHelper's listeners. The back key finishes the activity, or
 * moves its task back when minimizing is chosen instead of quitting.
 */
package com.king.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;

/**
 * A subclass starts it through onCreate(Bundle, int), which publishes the activity in
 * GameLib.mActivity and starts a looper thread named "GameThread". A self-reposting frame runnable
 * then invalidates the game view on that thread until onDestroy quits the looper. Each lifecycle
 * callback first calls super and then forwards to ActivityHelper, so listeners see events after
 * the platform has handled them.
 */
public class GameActivity extends Activity
{
    private static final String TAG = GameActivity.class.getSimpleName();

    private boolean mHasSplashScreen;
    private boolean mMinimizeInsteadOfForceQuit;
    private int mNativeInstance;
    private View mGameView;
    private HandlerThread mGameThread;
    private Handler mGameHandler;
    private int mTargetFps = 60;

    /**
     * Each run asks for a redraw and queues the next run 1000 / mTargetFps ms later. With integer
     * division, 60 gives 16 ms, or about 62 frames a second. The division needs a target above
     * zero.
     */
    private final Runnable mFrame = new Runnable() {
        public void run() {
            mGameView.postInvalidate();
            mGameHandler.postDelayed(this, 1000 / mTargetFps);
        }
    };

    public void setHasSplashScreen(boolean hasSplashScreen)
    {
        mHasSplashScreen = hasSplashScreen;
    }

    public void setMinimizeInsteadOfForceQuit(boolean minimize)
    {
        mMinimizeInsteadOfForceQuit = minimize;
    }

    /**
     * Subclasses call this instead of the one-argument onCreate. The splash flag is only logged
     * here, so it must be set before this call for the log to show it.
     */
    protected void onCreate(Bundle savedInstanceState, int nativeInstance)
    {
        super.onCreate(savedInstanceState);
        mNativeInstance = nativeInstance;
        Logging.logInfo(TAG, "Native instance " + nativeInstance + ", splash screen " + mHasSplashScreen);
        GameLib.mActivity = this;
        mGameView = new View(this);
        mGameThread = new HandlerThread("GameThread");
        mGameThread.start();
        mGameHandler = new Handler(mGameThread.getLooper());
        // The first frame runs at once. Every later frame is queued by the one before it.
        mGameHandler.post(mFrame);
        ActivityHelper.getInstance().onCreate(this, savedInstanceState);
    }

    public View getGameView()
    {
        return mGameView;
    }

    public void handleIntent(Intent intent)
    {
        Logging.logInfo(TAG, "handleIntent " + intent);
        setIntent(intent);
    }

    /**
     * Runnables run in posting order on the game thread, interleaved with the frames.
     */
    public void runOnGameThread(Runnable runnable)
    {
        mGameHandler.post(runnable);
    }

    public void setTargetFps(int targetFps)
    {
        mTargetFps = targetFps;
        // Dropping the queued frame before posting a new one restarts the chain at the new rate.
        // Without the removal, two frame chains would run side by side.
        mGameHandler.removeCallbacks(mFrame);
        mGameHandler.post(mFrame);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
        ActivityHelper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHelper.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityHelper.getInstance().onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivityHelper.getInstance().onDestroy();
        // quitSafely runs messages that are already due and then stops the looper. Frames queued
        // for later are dropped, which ends the frame chain.
        mGameThread.quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // moveTaskToBack(true) sends the whole task to the background and keeps this activity
        // alive, while finish destroys it.
        if (mMinimizeInsteadOfForceQuit) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }
}
