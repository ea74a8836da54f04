/*
 * Wraps a Syn in an AsyncTask whose background work runs one nextRun round and returns the
 * accumulated log text.
 */
package com.quanozo.syn;

import android.os.AsyncTask;

public class SynAsyncTask extends AsyncTask<Object, Object, String>{
	private Syn syn;
	public SynAsyncTask(Syn syn) {
		this.syn=syn;
	}

	public void startSyn(){
		syn.startSyn(syn.needUp , syn.needDown);
	}

	@Override
	protected String doInBackground(Object... arg0) {
		syn.nextRun();
		return syn.getLogMsg();
	}
}
