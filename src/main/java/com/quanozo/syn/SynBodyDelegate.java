/*
 * Callbacks through which a sync body reports success or failure.
 */
package com.quanozo.syn;

public interface SynBodyDelegate
{
	void SynBodyDidSuccess(SynBody synbody);
	
	void synBodyDidFailed(SynBody synbody,Exception err);
	
}
