/*
 * The activity's ad views, built in code in the activity's layout and hidden until used: the
 * video view, the ad UI container, the portrait and landscape companion containers and the button
 * that closes the companion ad. The game view is the activity's own.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * setUp must run before any other view method, since the views are null until then. It adds the
 * views to the layout in the order video, ad UI container, portrait companion, landscape
 * companion, close button, so each draws above the ones before it. It then hides them all. The
 * other methods switch visibility, z-order and focus between the ad views and the game view, and
 * none of them creates or removes a view.
 */
public class VideoAdViews {

    private final Activity mActivity;
    private final View mGameView;
    private final ViewGroup mLayout;

    private MyVideoView mVideoView;
    private FrameLayout mAdUIContainer;
    private FrameLayout mCompanionViewPortrait;
    private FrameLayout mCompanionViewLandscape;
    private Button mButtonCloseCompanion;

    public VideoAdViews(Activity activity, View gameView, ViewGroup layout) {
        mActivity = activity;
        mGameView = gameView;
        mLayout = layout;
    }

    public void setUp() {
        mVideoView = new MyVideoView(mActivity);
        mAdUIContainer = new FrameLayout(mActivity);
        mCompanionViewPortrait = new FrameLayout(mActivity);
        mCompanionViewLandscape = new FrameLayout(mActivity);
        mButtonCloseCompanion = new Button(mActivity);
        // The button label is a fixed string.
        mButtonCloseCompanion.setText("Close");

        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The video fills the layout and is centred within it.
        mLayout.addView(mVideoView, new FrameLayout.LayoutParams(match, match, Gravity.CENTER));
        mLayout.addView(mAdUIContainer, new FrameLayout.LayoutParams(match, match));
        mLayout.addView(mCompanionViewPortrait, new FrameLayout.LayoutParams(match, match));
        mLayout.addView(mCompanionViewLandscape, new FrameLayout.LayoutParams(match, match));
        // The button keeps its own size and sits in the top corner at the end side, which is the
        // right side in left-to-right layouts.
        mLayout.addView(mButtonCloseCompanion, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END));
        // Everything starts hidden until one of the show methods is called.
        hideVideoAndCompanionsView();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public View getGameView() {
        return mGameView;
    }

    public MyVideoView getVideoView() {
        return mVideoView;
    }

    public ViewGroup getAdUIContainer() {
        return mAdUIContainer;
    }

    public ViewGroup getCompanionViewPortrait() {
        return mCompanionViewPortrait;
    }

    public ViewGroup getCompanionViewLandscape() {
        return mCompanionViewLandscape;
    }

    public Button getButtonCloseCompanion() {
        return mButtonCloseCompanion;
    }

    /**
     * The video view takes the focus, so its key listener hears the back key.
     */
    public void requestVideoFocus() {
        // Both focus flags must be set before requestFocus, which fails on a view that cannot take
        // focus. The touch-mode flag lets it take focus on touch devices.
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.requestFocus();
    }

    public void wakeVideoView() {
        // This only changes visibility. Drawing order is left to bringVideoToFront.
        mVideoView.setVisibility(View.VISIBLE);
        mAdUIContainer.setVisibility(View.VISIBLE);
    }

    public void bringVideoToFront() {
        mVideoView.bringToFront();
        // Raising the container after the video keeps the ad UI drawn above the video.
        mAdUIContainer.bringToFront();
    }

    /**
     * Shows the companion that fits the orientation, with the close button above it.
     */
    public void showCompanionAds() {
        // Any orientation other than landscape, including undefined, picks the portrait container.
        boolean portrait = mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        View companion = portrait ? mCompanionViewPortrait : mCompanionViewLandscape;
        companion.setVisibility(View.VISIBLE);
        // The companion is raised before the button, so the button ends up on top. Raising them in
        // the other order would cover the button.
        companion.bringToFront();
        mButtonCloseCompanion.setVisibility(View.VISIBLE);
        mButtonCloseCompanion.bringToFront();
        requestVideoFocus();
    }

    public boolean hasCompanionsLoaded() {
        // True only when both containers hold at least one view. A companion loaded for one
        // orientation alone gives false.
        return mCompanionViewPortrait.getChildCount() > 0 && mCompanionViewLandscape.getChildCount() > 0;
    }

    public void wakeGameViewAndBringToFront() {
        // The game view is shown and raised above the ad views, but they stay visible beneath it.
        // hideVideoAndCompanionsView hides them.
        mGameView.setVisibility(View.VISIBLE);
        mGameView.bringToFront();
    }

    public void hideVideoAndCompanionsView() {
        // GONE rather than INVISIBLE, so the hidden views are skipped during layout as well as
        // drawing.
        mVideoView.setVisibility(View.GONE);
        mAdUIContainer.setVisibility(View.GONE);
        mCompanionViewPortrait.setVisibility(View.GONE);
        mCompanionViewLandscape.setVisibility(View.GONE);
        mButtonCloseCompanion.setVisibility(View.GONE);
    }
}
