/*
 * Adds a per-body progress callback, with a result code, to SynDelegate.
 */
package com.quanozo.syn;

public interface SynLogDelegate extends SynDelegate{
	 public void synBodyDidSuccess(Syn syn,SynBody synbody,int result);

}
