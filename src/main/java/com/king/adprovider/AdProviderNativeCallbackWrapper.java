/*
 * Holds one native state machine address and forwards every query and transition to AdProvider's
 * native functions. Enums are converted to their int values on the way out and back to a State on
 * the way in.
 */
package com.king.adprovider;

public class AdProviderNativeCallbackWrapper
{
    public AdProviderNativeCallbackWrapper(long address)
	{
    	mAdProviderStateMachineAddress = address;
	}
	
	private final long mAdProviderStateMachineAddress;
	
	public AdProvider.State currentState() {
		// The native int is used as an index into values(), so a result outside 0 to 16 throws
		// ArrayIndexOutOfBoundsException.
		return AdProvider.State.values()[AdProvider.currentState(mAdProviderStateMachineAddress)];
	}
	
	public void tryMoveTo(AdProvider.State state) {
		// The boolean returned by the native call is not passed back to the caller.
		AdProvider.tryMoveTo(state.value, mAdProviderStateMachineAddress);
	}
	
    public void moveTo(AdProvider.State state, String metaData) {
    	AdProvider.moveTo(state.value, metaData, mAdProviderStateMachineAddress);
    }
    
    public void moveToErrorState(AdProvider.State state, String tag, int errorCode, String errorDetails) {
    	AdProvider.moveToErrorState(state.value, tag, errorCode, errorDetails, mAdProviderStateMachineAddress);
    }

}
