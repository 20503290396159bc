/*
 * Exposes two phone operations to native code through the activity held by ActivityHelper: a SIM
 * readiness check read from TelephonyManager, and a dial request that posts an ACTION_CALL intent
 * onto the UI thread.
 */
package com.king.stritz.telephony;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.king.core.GameLib;
import com.king.core.activityhelper.ActivityHelper;
import com.king.jnihelpers.UsedByNativeCode;

public class TelephonyHelper
{
	private static final String TAG = "TelephonyHelper";

	@UsedByNativeCode
	TelephonyHelper()
	{
	}

	/**
	 * @return True if phone has a sim card available.
	 */
	@UsedByNativeCode
	public boolean isSimCardAvailable()
	{
		TelephonyManager tm = (TelephonyManager)ActivityHelper.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		GameLib.logInfo(TAG, "SimState: " + tm.getSimState());
		// Only SIM_STATE_READY counts as available, so any other state returns false; the state is
		// read twice, once for the log and once for the result.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Calls the given phone number on the UI thread.
	 * Make sure that the game has CALL_PHONE permission in the AndroidManifest.xml
	 * 
	 * @param phoneNumber A string containing a phone number
	 * @return Always true; failures are only logged
	 */
	@UsedByNativeCode
	public boolean callPhoneNumber(final String phoneNumber)
	{
		Activity activity = ActivityHelper.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Uri.fromParts encodes the number as the scheme-specific part of a tel URI, so
				// characters such as # are escaped rather than read as a fragment.
				final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
				try
				{
					GameLib.logInfo(TAG, "Call phone number " + phoneNumber);

					ActivityHelper.getInstance().getActivity().startActivity(intent);
				}
				catch (SecurityException e)
				{
					GameLib.logWarning(TAG,"SecurityException thrown while calling phone number. Check AndroidManifest.xml for permission CALL_PHONE.");
				}
				catch (Exception e)
				{
					GameLib.logWarning(TAG,"Exception thrown while calling phone number.");
				}
			}
		});
		// Returns before the runnable has run, so the result says nothing about whether the call
		// started.
		return true;
	}
}
