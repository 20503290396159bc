/*
 * Stand-in for the ad SDK (not served by any registry here): a container for a companion ad of a given
 * size; it is filled when the ad has a companion.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;
import android.widget.TextView;

public class CompanionAdSlot {
    private ViewGroup mContainer;
    private boolean mFilled;

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSize(int width, int height) {
    }

    public boolean isFilled() {
        return mFilled;
    }

    void fill(String companion) {
        TextView view = new TextView(mContainer.getContext());
        view.setText(companion);
        mContainer.removeAllViews();
        mContainer.addView(view);
        mFilled = true;
    }
}
