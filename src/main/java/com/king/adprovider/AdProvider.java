/*
 * Defines the ad lifecycle states and one error code, each carrying a fixed integer that is passed
 * to native code. It also declares static native functions that move a native state machine to a
 * state, try a move, report the current state, or move it into an error state. The state machine
 * is always identified by its native address.
 */
package com.king.adprovider;

public class AdProvider
{

	public enum State {
		Init(0),
		ReadyToLoad(1),
		Loading(2),
		ReadyToPlay(3),
		AboutToPlay(4),
		Playing(5),
		PlayCompleted(6),
		LearnMoreTouched(7),
		DisplayingCompanionAd(8),
		EndCardClicked(9),
		AdSessionCompleted(10),
		ReadyToPlayPaused(11),
		ReadyToPlayResumed(12),
		PlayingPaused(13),
		PlayingResumed(14),
		LoadFailed(15),
		PlayFailed(16);
		
		/**
		 * State values run 0 to 16 in declaration order, so each equals its ordinal; the wrapper's
		 * currentState relies on this.
		 */
		public final int value;
		private State(int newValue) { this.value = newValue; }
	}

	public enum ErrorCode {
		VIDEO_DOWNLOAD_FAILED(5005);
		
		public final int value;
		private ErrorCode(int newValue) { this.value = newValue; }
	}

	public static AdProviderWrapper wrapper;
	
    public static native void moveTo(int state, String metadata, long stateMachineAddress);
    public static native boolean tryMoveTo(int state, long stateMachineAddress);
    public static native int currentState(long stateMachineAddress);    
    public static native void moveToErrorState(int state, String tag, int errorCode, String errorDetails, long stateMachineAddress);
}
